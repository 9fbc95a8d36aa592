/*
 * Opens an installed tool from a mouse action. It marks the opening state and signals that
 * launching starts, then calls openTool with mouse and installed statistics tags and no
 * command-line builder.
 */
package compose.components

import androidx.compose.runtime.MutableState
import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.fus.FusEnums
import com.jetbrains.toolbox.manager.StatisticsManager

internal class OpenInstalledToolAction(
    private val onToolLaunching: () -> Unit,
    private val applicationManager: ApplicationManager,
    private val statisticsManager: StatisticsManager,
    private val entry: ApplicationManagerModelLocalEntryModel,
    private val openingState: MutableState<Boolean>,
    private val onToolLaunched: () -> Unit,
) : () -> Unit {

    override fun invoke() {
        // Set first, before any callback runs; nothing in this class sets it back to false.
        openingState.value = true
        onToolLaunching.invoke()
        openTool(
            applicationManager = applicationManager,
            statisticsManager = statisticsManager,
            entry = entry,
            uiGenerator = FusEnums.UIGenerator.MOUSE,
            toolType = FusEnums.ToolType.INSTALLED,
        ) {
            onToolLaunched()
        }
    }
}
