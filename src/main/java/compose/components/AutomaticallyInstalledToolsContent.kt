/*
 * Renders each automatically installed tool as an installed-tool row inside a collapsible column
 * scope, followed by a spacer when the available-tools group is shown. Each row gets its own
 * resettable opening flag, which the row reads for display and the launch action writes, so a
 * launch shows progress that clears itself after the timeout. Launch callbacks, the application
 * and statistics managers, and the shared uninstall state are passed through unchanged to every
 * row.
 */
package compose.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.key
import androidx.compose.runtime.remember

import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.ModelJson
import com.jetbrains.toolbox.datamodel.ApplicationIdAndChannel
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.manager.StatisticsManager

import compose.components.decorations.RESETTABLE_STATE_TIMEOUT
import compose.components.decorations.rememberResettableState
import compose.components.layout.CollapsibleColumnScope

internal class InstalledToolsContent(
    private val automaticallyInstalledTools: List<ApplicationManagerModelLocalEntryModel>,
    private val availableGroupVisible: Boolean,
    private val model: ModelJson,
    private val uninstallingToolState: MutableState<ToolUninstallInfo?>,
    private val onToolLaunching: () -> Unit,
    private val applicationManager: ApplicationManager,
    private val statisticsManager: StatisticsManager,
    private val onToolLaunched: () -> Unit,
) {
    @Composable
    operator fun invoke(scope: CollapsibleColumnScope) {
        scope.apply {
            // Keying by application type plus channel keeps each row's remembered opening flag
            // with its tool when the list is reordered or changes; two entries with the same type
            // and channel would collide.
            automaticallyInstalledTools.forEach { tool ->
                key(ApplicationIdAndChannel(tool.feedItem.applicationType, tool.channelId)) {
                    // resettable flag, set by the launch handler
                    val openingState = rememberResettableState(false, RESETTABLE_STATE_TIMEOUT)

                    // The fourth argument is true when this tool's application type appears among
                    // any remote entry's types, recomputed on every recomposition.
                    InstalledTool(
                        tool,
                        false,
                        false,
                        tool.feedItem.applicationType in model.remote.map { it.feedItem.applicationType },
                        openingState.value,
                        true,
                        OpenInstalledToolAction(
                            onToolLaunching = onToolLaunching,
                            applicationManager = applicationManager,
                            statisticsManager = statisticsManager,
                            entry = tool,
                            openingState = openingState,
                            onToolLaunched = onToolLaunched,
                        ),
                        remember(uninstallingToolState) { UninstallingToolSetter(uninstallingToolState) },
                    )
                }
            }

            // The spacer only separates this group from the available group, so it is omitted when
            // that group is hidden.
            if (availableGroupVisible) {
                ToolsGroupSpacer()
            }
        }
    }
}
