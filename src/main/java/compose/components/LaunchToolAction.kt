/*
 * Handles a mouse launch of an installed tool. It marks the tool as opening, runs the launching
 * callback, then asks the application manager to open the tool, with statistics tagged as
 * mouse-driven and installed.
 */
package compose.components

import androidx.compose.runtime.MutableState
import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.fus.FusEnums
import com.jetbrains.toolbox.manager.StatisticsManager

internal class LaunchToolAction(
    private val onToolLaunching: () -> Unit,
    private val applicationManager: ApplicationManager,
    private val statisticsManager: StatisticsManager,
    private val tool: ApplicationManagerModelLocalEntryModel,
    private val openingStateDelegate: MutableState<Boolean>,
    private val onToolLaunched: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        openingStateDelegate.value = true
        onToolLaunching.invoke()
        applicationManager.openTool(
            statisticsManager,
            tool,
            FusEnums.UIGenerator.MOUSE,
            FusEnums.ToolType.INSTALLED
        ) {
            // Runs as the completion callback passed to openTool.
            onToolLaunched.invoke()
        }
    }
}
