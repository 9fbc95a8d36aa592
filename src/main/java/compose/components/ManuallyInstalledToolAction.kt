/*
 * Turns a menu choice from the installed-tools popup for a manually installed tool into an action
 * and a usage event. invoke maps the index to a selected-item value. It then opens the tool's
 * folder or starts an update, both as coroutines launched on the application manager, or passes
 * uninstall details to a callback. It logs the event in every case, even for unknown indices. The
 * companion object holds the index constants and a string table unpacked once when the class
 * loads.
 */
package compose.components

import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.OSIntegrationManager
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.fus.Fus
import com.jetbrains.toolbox.fus.FusEnums
import com.jetbrains.toolbox.manager.StatisticsManager
import kotlinx.coroutines.launch

internal class ManuallyInstalledToolAction(
    private val applicationManager: ApplicationManager,
    private val onUninstalling: (ToolUninstallInfo) -> Unit,
    private val entry: ApplicationManagerModelLocalEntryModel,
    private val statisticsManager: StatisticsManager,
    private val osIntegration: OSIntegrationManager,
) : (Int) -> Unit {

    /**
     * Unknown indices skip all actions but still produce a log event with a null selected item.
     */
    override fun invoke(action: Int) {
        val actionName = when (action) {
            ACTION_SHOW_FOLDER -> FusEnums.UISelectedItem.SHOW
            ACTION_UPDATE -> FusEnums.UISelectedItem.UPDATE
            ACTION_UNINSTALL -> FusEnums.UISelectedItem.UNINSTALL
            else -> null
        }

        when (action) {
            // Runs asynchronously, so invoke returns before the folder is opened.
            ACTION_SHOW_FOLDER -> applicationManager.launch {
                osIntegration.openPath(entry.fullPath)
            }

            ACTION_UPDATE -> applicationManager.launch {
                applicationManager.updateLocalApplication(
                    entry.feedItem.applicationType,
                    entry.channelId,
                )
            }

            // Nothing is uninstalled here. The callback receives the tool's name, type and channel
            // and decides what happens.
            ACTION_UNINSTALL -> {
                val info = ToolUninstallInfo(
                    name = entry.feedItem.name,
                    applicationType = entry.feedItem.applicationType,
                    channelId = entry.channelId,
                )
                onUninstalling(info)
            }
        }

        // Logged right after dispatch, so launched work may still be running.
        statisticsManager.logger.logVararg(Fus.Counters.UI.installedToolsPopup) { event ->
            event.generator = FusEnums.UIGenerator.MOUSE
            event.manuallyInstalled = true
            event.action = FusEnums.UIAction.ACTION
            event.selectedItem = actionName
        }
    }

    companion object {
        // Action ids are stored encoded in two packed strings and unpacked once.
        private val STRINGS: Array<String> = unpackStrings()

        // menu items are told apart by their index (their ids in STRINGS are hidden)
        const val ACTION_SHOW_FOLDER = 0
        /**
         * Index 1 has no action; choosing it only logs an event with a null selected item.
         */
        const val ACTION_UPDATE = 2
        const val ACTION_UNINSTALL = 3

        // Each packed string starts with a 6-char entry; every following entry is prefixed by its length.
        private fun unpackStrings(): Array<String> {
            // Slots start non-null, so requireNoNulls only narrows the type. A fifth entry would
            // overflow the array.
            val result = Array<String?>(4) { "" }
            var count = 0
            for ((packed, key) in listOf("" to 58, "" to 4)) {
                var index = 0
                var length = 6
                while (true) {
                    // minOf clamps an entry that runs past the end of the packed string.
                    result[count++] = decodeString(key, packed.substring(index, minOf(index + length, packed.length)).toXorChars())
                    index += length
                    if (index >= packed.length) break
                    // For example, after a 6-char entry at indices 0..5, a char with code 3 at
                    // index 6 means the next entry covers 7..9.
                    length = packed[index].code
                    index++
                }
            }
            return result.requireNoNulls()
        }

        private fun decodeString(key: Int, cs: CharArray): String {
            for (index in cs.indices) {
                // Each position is XORed with the key combined with a mask that repeats every 7
                // chars.
                val mask = when (index % 7) {
                    0 -> 19
                    1 -> 17
                    2 -> 102
                    3 -> 109
                    4 -> 99
                    5 -> 49
                    else -> 46
                }
                cs[index] = (cs[index].code xor (key xor mask)).toChar()
            }
            return String(cs).intern()
        }

        private fun String.toXorChars(): CharArray = toCharArray().apply {
            // Single-char entries get one extra XOR before decoding.
            if (this.size == 1) this[0] = this[0].code.xor(46).toChar()
        }
    }
}
