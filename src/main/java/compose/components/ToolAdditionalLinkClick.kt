/*
 * Logs a statistics event when a tool's additional link is clicked. Each instance acts as a
 * no-argument click callback that holds the feed item and the link.
 */
package compose.components

import com.jetbrains.toolbox.datamodel.ApplicationManagerModelAdditionalLink
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteFeedItem
import com.jetbrains.toolbox.fus.Fus
import com.jetbrains.toolbox.manager.StatisticsManager

internal class ToolAdditionalLinkClick(
    private val statisticsManager: StatisticsManager,
    private val feedItem: ApplicationManagerModelRemoteFeedItem,
    private val additionalLink: ApplicationManagerModelAdditionalLink
) : () -> Unit {
    override operator fun invoke() {
        // The event reuses the toolOpenWebsite counter. The logger object passed with it fills in
        // the UIToolAction fields.
        statisticsManager.logger.logVararg(Fus.Counters.UI.toolOpenWebsite, ToolAdditionalLinkLogger(feedItem, additionalLink))
    }
}
