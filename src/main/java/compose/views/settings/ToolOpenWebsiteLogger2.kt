/*
 * Logs one toolOpenWebsite UI counter event through the statistics manager's logger, with
 * ToolOpenWebsiteDescriber2 filling the action fields.
 */
package compose.views.settings

import com.jetbrains.toolbox.fus.Fus
import com.jetbrains.toolbox.manager.StatisticsManager

internal class ToolOpenWebsiteLogger2(private val statisticsManager: StatisticsManager) : () -> Unit {

    override fun invoke() {
        statisticsManager.logger.logVararg(
            Fus.Counters.UI.toolOpenWebsite,
            ToolOpenWebsiteDescriber2
        )
    }
}
