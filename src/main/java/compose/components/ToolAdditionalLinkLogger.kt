/*
 * Fills a UIToolAction statistics record for a click on an additional link. It marks the action as
 * a mouse-driven open, takes the tool type from the feed item and takes the link type from the
 * link itself.
 */
package compose.components

import com.jetbrains.toolbox.datamodel.ApplicationManagerModelAdditionalLink
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteFeedItem
import com.jetbrains.toolbox.fus.FusEnums.UIAction
import com.jetbrains.toolbox.fus.FusEnums.UIGenerator
import com.jetbrains.toolbox.fus.FusFieldDescriptions.UIToolAction

internal class ToolAdditionalLinkLogger(private val feedItem: ApplicationManagerModelRemoteFeedItem, private val additionalLink: ApplicationManagerModelAdditionalLink) :
    (UIToolAction) -> Unit {
    /**
     * Each call sets all four fields, whatever values the action held before.
     */
    override operator fun invoke(action: UIToolAction) {
        action.action = UIAction.OPEN
        action.generator = UIGenerator.MOUSE
        action.tool = feedItem.applicationType
        action.linkType = additionalLink.type
    }
}
