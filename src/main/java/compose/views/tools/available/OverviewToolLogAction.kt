/*
 * Logs an install action from the versions grid as a UI event on the available-tools counter. It
 * hands the generator and feed item to ToolLogLambda to fill the event.
 */
package compose.views.tools.available

import com.jetbrains.toolbox.datamodel.RemoteFeedItem
import com.jetbrains.toolbox.fus.Fus.Counters.UI
import com.jetbrains.toolbox.fus.FusEnums.UIGenerator
import com.jetbrains.toolbox.manager.StatisticsManager

internal class OverviewToolLogAction(
    private val statisticsManager: StatisticsManager,
) : (RemoteFeedItem, UIGenerator) -> Unit {

    override fun invoke(feedItem: RemoteFeedItem, generator: UIGenerator) {
        statisticsManager.logger.logVararg(
            UI.availableTools,
            ToolLogLambda(generator, feedItem),
        )
    }
}
