/*
 * Saves the shell-scripts enable flag by copying the current settings and retrying compareAndSet
 * until no concurrent update intervened.
 */
package compose.views.settings.components

import com.jetbrains.toolbox.SettingsManager

internal class ToolsSectionSettingsLambda(private val settingsManager: SettingsManager) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {

        do {
            val old = settingsManager.settings.value

            val new = old.copy(
                shellScripts = old.shellScripts.copy(enable = value)
            )
        } while (!settingsManager.settings.compareAndSet(old, new))
    }
}
