/*
 * Handles a tab switch by writing the new index into the shared selected-tab state, then logging a
 * UI event on the available-tools counter.
 */
package compose.views.tools.available

import androidx.compose.runtime.MutableState
import com.jetbrains.toolbox.fus.Fus.Counters.UI
import com.jetbrains.toolbox.fus.FusEnums.UIGenerator
import com.jetbrains.toolbox.manager.StatisticsManager

internal class OverviewTabSwitchAction(
    private val statisticsManager: StatisticsManager,
    private val selectedTab: MutableState<Int>,
) : (Int, UIGenerator) -> Unit {

    override fun invoke(index: Int, generator: UIGenerator) {
        // This write must come first because the select action reads this state when it fills the
        // event. The generator argument is not passed on, so the event records mouse.
        selectedTab.value = index
        statisticsManager.logger.logVararg(
            UI.availableTools,
            OverviewTabSelectAction(selectedTab),
        )
    }
}
