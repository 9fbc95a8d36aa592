/*
 * Renders one ManuallyInstalledTool row per manually installed tool. Uninstall requests are not
 * handled here: they are written into the shared uninstallingToolState for other code to act on. A
 * launch first calls onToolLaunching, then calls openTool with the mouse and manually-installed
 * statistics tags, and hands onToolLaunched over as a callback. A spacer follows the rows only
 * when another group is shown after this one.
 */
package compose.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.datamodel.ApplicationIdAndChannel
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.fus.FusEnums
import com.jetbrains.toolbox.manager.StatisticsManager
import compose.components.layout.CollapsibleColumnScope

class ToolsListManualToolsContent(
    private val manuallyInstalledTools: List<ApplicationManagerModelLocalEntryModel>,
    private val uninstallingToolState: MutableState<ToolUninstallInfo?>,
    private val autoInstalledGroupVisible: Boolean,
    private val availableGroupVisible: Boolean,
    private val onToolLaunching: () -> Unit,
    private val applicationManager: ApplicationManager,
    private val statisticsManager: StatisticsManager,
    private val onToolLaunched: () -> Unit,
) : @Composable (CollapsibleColumnScope) -> Unit {
    @Composable
    override fun invoke(scope: CollapsibleColumnScope) {
        for (tool in manuallyInstalledTools) {
            // Keying by application type and channel ties each row's remembered state to its tool,
            // not to its position in the list.
            key(
                ApplicationIdAndChannel(tool.feedItem.applicationType, tool.channelId)
            ) {
                // The lambda is kept across recompositions and rebuilt only if a different
                // MutableState instance is passed in.
                val onUninstall = remember(uninstallingToolState) {
                    { info: ToolUninstallInfo ->
                        uninstallingToolState.value = info
                    }
                }
                ManuallyInstalledTool(
                    tool,
                    onUninstall,
                    {
                        onToolLaunching()
                        // onToolLaunched goes to openTool as its trailing callback and is not
                        // called directly here.
                        openTool(
                            applicationManager,
                            statisticsManager,
                            tool,
                            FusEnums.UIGenerator.MOUSE,
                            FusEnums.ToolType.MANUALLY_INSTALLED,
                        ) {
                            onToolLaunched()
                        }
                    },
                )
            }
        }
        if (autoInstalledGroupVisible || availableGroupVisible) {
            ToolsGroupSpacer()
        }
    }
}
