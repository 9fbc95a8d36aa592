/*
 * Composable screen that shows one tool version's release notes with an install footer underneath.
 * It collects the application manager's state, picks the remote tool whose feed item matches the
 * application id, and looks up the local entry for the given build. The footer is visible unless
 * that build is already installed and has no progress running.
 */
package compose.views.tools.available

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember

import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteFeedItem
import com.jetbrains.toolbox.demo.localApplicationManager
import com.jetbrains.toolbox.demo.localStatisticsManager
import com.jetbrains.toolbox.fus.Fus
import com.jetbrains.toolbox.fus.FusEnums

import components.layout.View

import compose.views.tools.available.components.ToolInstallFooter

@Composable
fun WhatsNew(toolVersion: ApplicationManagerModelRemoteFeedItem, applicationId: String) {
    val applicationManager = localApplicationManager.current
    val statisticsManager = localStatisticsManager.current
    val state = applicationManager.state.collectAsState()

    // first throws NoSuchElementException when no remote tool has this application type.
    val tool = state.value.remote.first { it.feedItem.applicationType == applicationId }
    val matchingInstalledEntry = state.value.matchLocalEntry(tool, toolVersion.build)


    // Keying on progress and the installed-build count rebuilds the flag whenever an install
    // starts, finishes or adds a build.
    val isInstalling = remember(matchingInstalledEntry?.progress, tool.installedBuilds.size) {
        mutableStateOf(matchingInstalledEntry?.progress == null && tool.installedBuilds.contains(toolVersion.build))
    }

    View(
        footerVisible = !isInstalling.value,
        footerContent = {
            ToolInstallFooter(
                tool,
                toolVersion,
                false,
                {
                    // Install clicks are logged as mouse-driven What's New actions tagged with
                    // this version.
                    statisticsManager.logger.logVararg(Fus.Counters.UI.WhatsNew) {
                        action = FusEnums.UIAction.INSTALL
                        generator = FusEnums.UIGenerator.MOUSE
                        withTool(toolVersion)
                    }
                },
            )
        }
    ) {
        // Without release notes, the body stays empty.
        toolVersion.whatsNew?.let { compose.components.WhatsNew(it) }
    }
}
