/*
 * Fills a UI statistics event for opening a tab in the available-tools overview. It marks the
 * event as a mouse action and reads the tab from the shared selected-tab state.
 */
package compose.views.tools.available

import androidx.compose.runtime.MutableState
import com.jetbrains.toolbox.fus.FusEnums.UIAction
import com.jetbrains.toolbox.fus.FusEnums.UIGenerator
import com.jetbrains.toolbox.fus.FusEnums.UITab
import com.jetbrains.toolbox.fus.FusFieldDescriptions.UIToolAction

internal class OverviewTabSelectAction(
    private val selectedTab: MutableState<Int>,
) : (UIToolAction) -> Unit {

    override fun invoke(uiToolAction: UIToolAction) {
        uiToolAction.action = UIAction.OPEN
        uiToolAction.generator = UIGenerator.MOUSE
        // Index 0 maps to the overview tab. Index 1 and any other value, including negative ones,
        // map to versions.
        uiToolAction.tab = when (selectedTab.value) {
            0 -> UITab.OVERVIEW
            1 -> UITab.VERSIONS
            else -> UITab.VERSIONS
        }
    }
}
