/*
 * Click callback that logs the toolOpenWebsite counter for a feed item and hands the filling of
 * fields to ToolOpenWebsiteLogger.
 */
package compose.components

import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteFeedItem
import com.jetbrains.toolbox.fus.Fus
import com.jetbrains.toolbox.manager.StatisticsManager

internal class ToolOpenWebsiteClick(private val statisticsManager: StatisticsManager, private val feedItem: ApplicationManagerModelRemoteFeedItem) : () -> Unit {
    override operator fun invoke() {
        // No link object is carried here, unlike the additional-link click; the logger sets the
        // link type itself.
        statisticsManager.logger.logVararg(Fus.Counters.UI.toolOpenWebsite, ToolOpenWebsiteLogger(feedItem))
    }
}
