/*
 * Turns an integer menu selection for one installed tool into an action and records it in usage
 * statistics. The class is itself a function of Int, so the menu can call an instance directly
 * with the chosen item's index. Depending on the index, the code navigates to a screen through the
 * navigator, starts a coroutine on the application manager for downgrade, update, rollback, skip
 * or activation work, or hands uninstall details back to the caller. After any branch, and also
 * when no branch matches, one installed-tools popup event is logged with the chosen item.
 */
package compose.components

import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.datamodel.ApplicationIdAndChannel
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.fus.Fus.Counters.UI
import com.jetbrains.toolbox.fus.FusEnums.ToolId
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
) : (Int) -> Unit {

    companion object {
        private val actionIds: Array<String>

        // Decodes the obfuscated identifiers: two length-prefixed blocks, the first with key 42, the second with key 108.
        init {
            val decoded = Array<String?>(11) { "" }
            var count = 0
            var data = ""
            var dataLength = "".length
            var chunkLength = '\t'.code
            var offset = -1
            var key = 42
            var secondBlock = false
            while (true) {
                offset++
                val chunk = data.substring(offset, minOf(offset + chunkLength, data.length))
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
            if (chars.size == 1) {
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

    /**
     * Dispatches on the raw index. For example, 6 opens the version list for
     * entry.feedItem.applicationType, while an index outside 0..9 runs no branch at all.
     */
    override fun invoke(rawAction: Int) {
        // Set by whichever branch runs and read by the popup log at the end. It stays null for an
        // unmatched index, so that event is still sent, but without a selected item.
        var feedUiSelectedItem: UISelectedItem? = null
        when (rawAction) {
            1 -> {
                feedUiSelectedItem = UISelectedItem.SETTINGS

                // Settings gets its own counter before navigation, tagged with the generic
                // ToolId.ANY_TOOL rather than an id taken from the entry.
                statisticsManager.logger.logVararg(
                    counter = UI.toolSettings,
                    configurator = {
                        it.toolId = ToolId.ANY_TOOL
                    }
                )

                // The settings screen is keyed by tool type plus channel. A null settings object
                // on the entry counts as not installed via link.
                navigator.navigate(
                    Screen.InstalledToolSettings(
                        idAndChannel = ApplicationIdAndChannel(
                            toolId = entry.feedItem.applicationType,
                            channelId = entry.channelId
                        ),
                        installedViaLink = entry.settings?.installedViaLink ?: false,
                    )
                )
            }
            0 -> {
                feedUiSelectedItem = UISelectedItem.DOWNGRADE
                // The work runs as a coroutine launched on the application manager's scope, so
                // invoke returns without waiting for the downgrade to finish.
                applicationManager.launch {
                    applicationManager.downgradeApplication(entry.feedItem.applicationType, entry.channelId)
                }
            }
            2 -> {
                // Installing a previously skipped version is done by calling updateApplication for
                // this entry's type and channel.
                feedUiSelectedItem = UISelectedItem.INSTALL_SKIPPED
                applicationManager.launch {
                    applicationManager.updateApplication(entry.feedItem.applicationType, entry.channelId)
                }
            }
            3 -> {
                feedUiSelectedItem = UISelectedItem.ROLLBACK
                // The coroutine body is the block returned by rollbackAction for this manager and
                // entry, not an inline lambda.
                applicationManager.launch(block = rollbackAction(applicationManager, entry))
            }
            4 -> {
                feedUiSelectedItem = UISelectedItem.WHATS_NEW
                val tool = entry.feedItem
                // Unlike the settings counter, the What's New counter carries a ToolTabOpenAction
                // built from the tool's feed item.
                statisticsManager.logger.logVararg(UI.whatsNew, ToolTabOpenAction(tool))
                // Besides the id, channel and link flag that settings also uses, this screen
                // receives the whole feed item as the version and the entry's detected flag.
                navigator.navigate(
                    screen = Screen.WhatsNewInInstalledTool(
                        toolVersion = tool,
                        applicationIdAndChannel = ApplicationIdAndChannel(
                            toolId = tool.applicationType,
                            channelId = entry.channelId
                        ),
                        installedViaLink = entry.settings?.installedViaLink ?: false,
                        isDetected = entry.isDetected,
                    )
                )
            }
            8 -> {
                feedUiSelectedItem = UISelectedItem.SKIP_UPDATE
                applicationManager.launch(block = skipUpdateAction(applicationManager, entry))
            }
            9 -> {
                feedUiSelectedItem = UISelectedItem.UNINSTALL
                // Uninstall is not started here. Only the name, type and channel are passed to
                // onUninstalling, leaving the next step to whoever owns this menu.
                onUninstalling(
                    ToolUninstallInfo(
                        name = entry.feedItem.name,
                        applicationType = entry.feedItem.applicationType,
                        channelId = entry.channelId,
                    )
                )
            }
            5 -> {
                feedUiSelectedItem = UISelectedItem.CONFIGURE_RESHARPER
                // activateTool receives the whole entry rather than just its type and channel.
                applicationManager.launch { applicationManager.activateTool(entry) }
            }
            6 -> {
                feedUiSelectedItem = UISelectedItem.OTHER_VERSIONS
                // The versions list is keyed by tool type and name only, with no channel.
                navigator.navigate(
                    Screen.ToolVersions(
                        applicationId = entry.feedItem.applicationType,
                        toolName = entry.feedItem.name,
                    )
                )
            }
            7 -> {
                feedUiSelectedItem = UISelectedItem.UPDATE
                applicationManager.launch(block = updateAction(applicationManager, entry))
            }
        }

        // Runs after every dispatch, so each call to invoke yields exactly one popup event, always
        // recorded as a mouse action with manuallyInstalled set to false.
        statisticsManager.logger.logVararg(UI.installedToolsPopup) {
            generator = UIGenerator.MOUSE
            manuallyInstalled = false
            action = UIAction.ACTION
            selectedItem = feedUiSelectedItem
        }
    }
}
