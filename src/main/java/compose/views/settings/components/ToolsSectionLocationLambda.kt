/*
 * Saves an edited shell-script location by copying the current settings with the new value and
 * retrying compareAndSet until no concurrent update intervened.
 */
package compose.views.settings.components

import com.jetbrains.toolbox.SettingsManager

internal class ToolsSectionLocationLambda(private val settingsManager: SettingsManager) : (String) -> Unit {
    override fun invoke(value: String) {

        do {
            val old = settingsManager.settings.value

            val new = old.copy(
                shellScripts = old.shellScripts.copy(location = value)
            )
        } while (!settingsManager.settings.compareAndSet(old, new))
    }
}
