/*
 * Function object that writes a checked value into the tools settings' showScriptShortcutOnDesktop
 * flag.
 */
package compose.views.settings.components

import com.jetbrains.toolbox.SettingsManager

import kotlinx.coroutines.flow.update

internal class ToolsSectionSettingsToggle(
    private val settingsManager: SettingsManager,
) : (Boolean) -> Unit {
    override fun invoke(checked: Boolean) {
        // update reruns the lambda if another writer changed the value first; copy carries every
        // other setting over unchanged.
        settingsManager.settings.update {
            it.copy(
                tools =
                    it.tools.copy(
                        showScriptShortcutOnDesktop = checked,
                    ),
            )
        }
    }
}
