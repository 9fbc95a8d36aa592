/*
 * Shows the versions tab as a ToolVersionsGrid for the given tool. Its install callback is wired
 * to OverviewToolLogAction, so installs are logged through the statistics manager.
 */
package compose.views.tools.available

import androidx.compose.runtime.Composable
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteEntryModel
import com.jetbrains.toolbox.manager.StatisticsManager
import compose.components.ToolVersionsGrid

@Composable
internal fun OverviewToolVersionsContent(
    tool: ApplicationManagerModelRemoteEntryModel,
    statisticsManager: StatisticsManager,
) {
    ToolVersionsGrid(
        tool = tool,
        onItemInstall = OverviewToolLogAction(statisticsManager),
    )
}
