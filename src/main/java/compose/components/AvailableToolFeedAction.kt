/*
 * Fills a usage-statistics tool-action record for a remote feed item, marking it as opened by
 * mouse and tagging it with the item's application type.
 */
package compose.components

import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteFeedItem
import com.jetbrains.toolbox.fus.FusEnums
import com.jetbrains.toolbox.fus.FusFieldDescriptions

class AvailableToolFeedAction(
    private val feedItem: ApplicationManagerModelRemoteFeedItem
) : Function1<FusFieldDescriptions.UIToolAction, Unit> {
    override operator fun invoke(toolAction: FusFieldDescriptions.UIToolAction) {
        toolAction.action = FusEnums.UIAction.OPEN
        toolAction.generator = FusEnums.UIGenerator.MOUSE
        // The tool field comes from the wrapped feed item, so each instance reports the item it
        // was built with.
        toolAction.tool = feedItem.applicationType
    }
}
