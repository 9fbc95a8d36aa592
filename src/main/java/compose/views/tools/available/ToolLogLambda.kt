/*
 * Mutates a UIToolAction in place: an install action, the given generator, the feed item's
 * application type and build, and the fixed tool-tab source and versions tab. It returns nothing,
 * so callers see only the changed event.
 */
package compose.views.tools.available

import com.jetbrains.toolbox.datamodel.RemoteFeedItem
import com.jetbrains.toolbox.fus.FusEnums.UIAction
import com.jetbrains.toolbox.fus.FusEnums.UIGenerator
import com.jetbrains.toolbox.fus.FusEnums.UISource
import com.jetbrains.toolbox.fus.FusEnums.UITab
import com.jetbrains.toolbox.fus.FusFieldDescriptions.UIToolAction

/** Fills the statistics event of an install started from the versions tab. */
internal class ToolLogLambda(
    private val generator: UIGenerator,
    private val feedItem: RemoteFeedItem,
) : (UIToolAction) -> Unit {
    override fun invoke(event: UIToolAction) {
        event.action = UIAction.INSTALL
        event.generator = generator
        event.tool = feedItem.applicationType
        event.build = feedItem.build
        event.source = UISource.TOOL_TAB
        event.tab = UITab.VERSIONS
    }
}
