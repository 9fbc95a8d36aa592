/*
 * Turns tool detection on or off by replacing the settings flow value with a copy whose tools
 * section carries the new flag.
 */
package compose.views.settings.components

import com.jetbrains.toolbox.SettingsManager
import kotlinx.coroutines.flow.update

internal class ToolsSettingsUpdater(
    private val settingsManager: SettingsManager
) : (Boolean) -> Unit
{
    override fun invoke(
        enabled: Boolean
    ) =
        settingsManager.run {
            settings.update { it.copy(tools = it.tools.copy(isDetectToolsEnabled = enabled)) }
        }
}
