/*
 * Renders the tooltip for an installed tool: when the tool is selected it shows the text with the
 * UpdateSelectedTool hotkey, otherwise plain text only.
 */
package compose.components

import androidx.compose.runtime.Composable

import compose.jewel.HotkeyTooltip
import compose.jewel.TextTooltip
import compose.navigation.UpdateSelectedTool

class InstalledToolTooltipContent(
    private val selected: Boolean,
    private val tooltip: String
) : @Composable () -> Unit {
    @Composable
    override operator fun invoke() {
        if (selected) {
            HotkeyTooltip(tooltip, UpdateSelectedTool)
        } else {
            TextTooltip(tooltip)
        }
    }
}
