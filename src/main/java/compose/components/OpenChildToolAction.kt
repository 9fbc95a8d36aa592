/*
 * Opens a child tool entry from a mouse action. It signals that launching starts, then calls
 * openTool with the entry, the item as command-line builder, and mouse and child-installed
 * statistics tags.
 */
package compose.components

import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.datamodel.ToolOpenItem
import com.jetbrains.toolbox.fus.FusEnums
import com.jetbrains.toolbox.manager.StatisticsManager

internal class OpenChildToolAction(
    private val onToolLaunching: () -> Unit,
    private val applicationManager: ApplicationManager,
    private val statisticsManager: StatisticsManager,
    private val entry: ApplicationManagerModelLocalEntryModel,
    private val item: ToolOpenItem,
    private val onToolLaunched: () -> Unit,
) : () -> Unit {

    override fun invoke() {
        onToolLaunching.invoke()
        openTool(
            applicationManager = applicationManager,
            statisticsManager = statisticsManager,
            entry = entry,
            uiGenerator = FusEnums.UIGenerator.MOUSE,
            toolType = FusEnums.ToolType.CHILD_INSTALLED,
            commandLineBuilder = item,
        ) {
            // Runs only if openTool invokes its trailing lambda; this class does not decide when.
            onToolLaunched()
        }
    }
}
