/*
 * Shows the release notes for one tool version, with a footer whose skip and update actions log
 * usage events. The footer appears only when the matched tool has a default update. The tool comes
 * from the application manager state: the manual list for detected tools, the auto list for link
 * installs, otherwise the local list.
 */
package compose.views.tools.installed

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import com.jetbrains.toolbox.datamodel.ApplicationIdAndChannel
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteFeedItem
import com.jetbrains.toolbox.demo.LocalApplicationManager
import com.jetbrains.toolbox.demo.LocalStatisticsManager
import com.jetbrains.toolbox.fus.Fus
import com.jetbrains.toolbox.fus.FusEnums
import compose.components.WhatsNew
import compose.views.tools.installed.components.ToolUpdateFooter
import components.layout.View
import navigation.LocalNavigator

@Composable
fun WhatsNew(
  toolVersion: ApplicationManagerModelRemoteFeedItem,
  idAndChannel: ApplicationIdAndChannel,
  isDetected: Boolean = false,
  installedViaLink: Boolean = false,
) {
  val navigator = LocalNavigator.current
  val statisticsManager = LocalStatisticsManager.current
  val appState = LocalApplicationManager.current.state.collectAsState()
  // When both flags are true, isDetected wins.
  val source = when {
    isDetected -> appState.value.manual
    installedViaLink -> appState.value.auto
    else -> appState.value.local
  }
  // A match needs both application type and channel; with no match the composable returns and
  // draws nothing.
  val tool = source.firstOrNull {
    it.feedItem.applicationType == idAndChannel.applicationId && it.channelId == idAndChannel.channelId
  } ?: return
  View(
    footerVisible = tool.defaultUpdate != null,
    footerContent = {
      val currentBuild = toolVersion.build
      val defaultUpdate = tool.defaultUpdate
      val isDefault = currentBuild == defaultUpdate?.build
      ToolUpdateFooter(tool, !isDefault, {
        statisticsManager.logger.logVararg(
          Fus.Counters.UI.whatsNew
        ) {
          it.action = FusEnums.UIAction.SKIP
          it.generator = FusEnums.UIGenerator.MOUSE
          it.withTool(toolVersion)
        }

        // Skip logs first, then navigates back.
        navigator.back()
      }) {
        // This update action only logs the event.
        statisticsManager.logger.logVararg(
          Fus.Counters.UI.whatsNew
        ) {
          it.action = FusEnums.UIAction.UPDATE
          it.generator = FusEnums.UIGenerator.MOUSE
          it.withTool(toolVersion)
        }
      }
    },
  ) {
    // Throws if the feed item has no whatsNew content.
    WhatsNew(toolVersion.whatsNew!!)
  }
}
