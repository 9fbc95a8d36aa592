package compose.components

import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.datamodel.ApplicationIdAndChannel
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.fus.Fus.Counters.UI
import com.jetbrains.toolbox.fus.FusEnums.UIAction
import com.jetbrains.toolbox.fus.FusEnums.UIGenerator
import com.jetbrains.toolbox.fus.FusEnums.UISelectedItem
import com.jetbrains.toolbox.manager.StatisticsManager

import compose.navigation.Navigator

import kotlinx.coroutines.launch

import navigation.Screen

/**
 * Handles a selection in the dropdown menu of an installed tool; [entry] is the tool entry the menu belongs to.
 * */
internal class InstalledToolMenuAction(
    private val applicationManager: ApplicationManager,
    private val statisticsManager: StatisticsManager,
    private val navigator: Navigator,
    private val entry: ApplicationManagerModelLocalEntryModel,
    private val onUninstalling: (ToolUninstallInfo) -> Unit,
) : (String) -> Unit {

    companion object {
        private val actionIds: Array<String>

        // Decodes the obfuscated identifiers: two length-prefixed blocks, the first with key 42, the second with key 108.
        init {
            val decoded = arrayOfNulls<String>(11)
            var count = 0
            var data = ""
            var dataLength = "".length
            var chunkLength = '\t'.code
            var offset = -1
            var key = 42
            var secondBlock = false
            while (true) {
                offset++
                val chunk = data.substring(offset, offset + chunkLength)
                decoded[count++] = unscramble(key, chunk.toScrambledChars())
                offset += chunkLength
                if (offset < dataLength) {
                    chunkLength = data[offset].code
                    continue
                }
                if (secondBlock) {
                    break
                }
                data = ""
                dataLength = "".length
                chunkLength = '\t'.code
                offset = -1
                key = 108
                secondBlock = true
            }
            @Suppress("UNCHECKED_CAST")
            actionIds = decoded as Array<String>
        }

        private fun String.toScrambledChars(): CharArray {
            val chars = toCharArray()
            if (chars.size < 2) {
                chars[0] = (chars[0].code xor 0xe).toChar()
            }
            return chars
        }

        private fun unscramble(gen: Int, chars: CharArray): String {
            for (index in chars.indices) {
                val mask = when (index % 7) {
                    0 -> 94
                    1 -> 2
                    2 -> 36
                    3 -> 80
                    4 -> 108
                    5 -> 114
                    else -> 14
                }
                chars[index] = (chars[index].code xor (gen xor mask)).toChar()
            }
            return String(chars).intern()
        }
    }

    override fun invoke(rawAction: String) {
        var feedUiSelectedItem: UISelectedItem? = null
        when (rawAction) {
            actionIds[1] -> {
                feedUiSelectedItem = UISelectedItem.SETTINGS

                statisticsManager.logger.logVararg(
                    counter = UI.toolSettings,
                    configurator = {
                        it.toolId = ToolId.ANY_TOOL
                    }
                )

                navigator.navigate(
                    Screen.InstalledToolSettings(
                        toolIdAndChannel = ApplicationIdAndChannel(
                            toolId = entry.feedItem.applicationType,
                            channelId = entry.channelId
                        ),
                        installedViaDeepLink = entry.settings?.installedViaLink ?: false,
                    )
                )
            }
            actionIds[0] -> {
                feedUiSelectedItem = UISelectedItem.DOWNGRADE
                applicationManager.launch {
                    applicationManager.downgradeApplication(entry.feedItem.applicationType, entry.channelId)
                }
            }
            actionIds[2] -> {
                feedUiSelectedItem = UISelectedItem.INSTALL_SKIPPED
                applicationManager.launch {
                    applicationManager.updateApplication(entry.feedItem.applicationType, entry.channelId)
                }
            }
            actionIds[3] -> {
                feedUiSelectedItem = UISelectedItem.ROLLBACK
                applicationManager.launch(block = rollbackAction(applicationManager, entry))
            }
            actionIds[4] -> {
                feedUiSelectedItem = UISelectedItem.WHATS_NEW
                val tool = entry.feedItem
                statisticsManager.logger.logVararg(UI.whatsNew, whatsNewEvent(tool = tool))
                navigator.navigate(
                    screen = Screen.WhatsNewInInstalledTool(
                        tool = tool,
                        channelIdAndChannel = ApplicationIdAndChannel(
                            toolId = tool.applicationType,
                            channelId = entry.channelId
                        ),
                        installedViaLink = entry.settings?.installedViaLink ?: false,
                        isDetected = entry.isDetected,
                    )
                )
            }
            actionIds[8] -> {
                feedUiSelectedItem = UISelectedItem.SKIP_UPDATE
                applicationManager.launch(block = skipUpdateAction(applicationManager, entry))
            }
            actionIds[9] -> {
                feedUiSelectedItem = UISelectedItem.UNINSTALL
                onUninstalling(
                    ToolUninstallInfo(
                        toolName = entry.feedItem.name,
                        toolApplicationType = entry.feedItem.applicationType,
                        toolChannelId = entry.channelId,
                    )
                )
            }
            actionIds[5] -> {
                feedUiSelectedItem = UISelectedItem.CONFIGURE_RESHARPER
                applicationManager.launch(block = configureReSharperAction(applicationManager, entry))
            }
            actionIds[6] -> {
                feedUiSelectedItem = UISelectedItem.OTHER_VERSIONS
                navigator.navigate(
                    Screen.ToolVersions(
                        toolId = entry.feedItem.applicationType,
                        toolName = entry.feedItem.name,
                    )
                )
            }
            actionIds[7] -> {
                feedUiSelectedItem = UISelectedItem.UPDATE
                applicationManager.launch(block = updateAction(applicationManager, entry))
            }
        }

        statisticsManager.logger.logVararg(UI.installedToolsPopup) {
            generator = UIGenerator.MOUSE
            manuallyInstalled = false
            action = UIAction.ACTION
            selectedItem = feedUiSelectedItem
        }
    }
}
