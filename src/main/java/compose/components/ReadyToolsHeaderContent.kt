/*
 * Builds the header for a list of ready-to-install tools. Invoking it draws a ColumnHeader with
 * the list size, a collapsed flag and an unseen indicator, and nests a hotkey-bound box that
 * carries a text and the hide callback. Its texts come from two tables that the companion object
 * builds once, by splitting a packed string into chunks and XOR-decoding each chunk.
 */
package compose.components

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteEntryModel
import compose.jewel.BoxWithHotkey
import compose.navigation.HideAvailableTools as hideAvailableToolsHotkey
import org.xnap.commons.i18n.I18n

/**
 * Renders the header for the ready-to-install tools list, showing the count, a collapse/expand button,
 * and an optional unseen indicator.
 */
internal class ReadyToolsHeaderContent(
    private val readyToInstallTools: List<ApplicationManagerModelRemoteEntryModel>,
    private val anyUnseenFreshTools: Boolean,
    private val resolvedAvailableToolsVisibility: State<Boolean>,
    private val i18n: I18n,
    private val hideAvailableTools: () -> Unit
) : @Composable (() -> Unit) {

    @Composable
    override operator fun invoke() {
        // The collapsed flag is the negation of the visibility state. Reading .value here lets
        // visibility changes recompose the header.
        ColumnHeader(
            readyToInstallTools.size,
            !resolvedAvailableToolsVisibility.value,
            drawUnseenIndicator = anyUnseenFreshTools,
        ) {
            // The same visibility value selects entry 0 or entry 2 of STRINGS, and
            // hideAvailableTools is passed as the box's action.
            BoxWithHotkey(
                hideAvailableToolsHotkey,
                if (resolvedAvailableToolsVisibility.value)
                    i18n.tr(STRINGS[0])
                else i18n.tr(STRINGS[2]),
                hideAvailableTools
            ) {
                Text(i18n.tr(LABEL_STRINGS[1]))
            }
        }
    }

    /**
     * Both tables are computed once, when the companion is initialized, so invoke only indexes
     * into ready arrays.
     */
    private companion object {
        /**
         * Contains encoded strings used in the composition.
         */
        private val STRINGS = unpackStrings("", 3) { decodeString(77, decodeChars(it)) }

        /**
         * Contains encoded strings used for the hotkey label.
         */
        private val LABEL_STRINGS = unpackStrings("", 2) { decodeLabelString(70, decodeLabelChars(it)) }

        /**
         * The first piece is up to chunkLength (20) chars, and each later piece is preceded by one
         * char whose code gives its length; the loop's offset++ skips that char. Slots the loop
         * never reaches keep their initial value. Example: for a 5-char input the first substring
         * is 0..5, offset then becomes 20, which is at least 5, so only one entry is decoded.
         */
        private fun unpackStrings(packed: String, count: Int, decode: (String) -> String): Array<String?> {
            val result = Array<String?>(count) { "" }
            var index = 0
            var chunkLength = 20
            var offset = -1
            while (true) {
                offset++
                result[index++] = decode(packed.substring(offset, minOf(offset + chunkLength, packed.length)))
                offset += chunkLength
                if (offset >= packed.length) break
                // each following chunk is prefixed by its length
                chunkLength = packed[offset].code
            }
            return result
        }

        /**
         * Each char is XORed in place with key xor a value from a seven-entry table indexed by i %
         * 7, so the pattern repeats every seven chars; the result is interned.
         */
        private fun decodeString(key: Int, bytes: CharArray): String {
            for (i in bytes.indices) {
                val decodeKey = when (i % 7) {
                    0 -> 0x33
                    1 -> 0x10
                    2 -> 0x8
                    3 -> 0x5d
                    4 -> 0x5c
                    5 -> 0x4b
                    else -> 0x7e
                }
                bytes[i] = (bytes[i].code xor (key xor decodeKey)).toChar()
            }
            return String(bytes).intern()
        }

        @Suppress("ReturnCount")
        private fun decodeChars(input: String): CharArray {
            val key = 0x7e
            val bytes = input.toCharArray()
            // Only a single-char input is changed here, XORed with 0x7e; longer input passes
            // through unchanged to decodeString.
            if (bytes.size == 1) { bytes[0] = (bytes[0].code xor key).toChar(); return bytes }
            return bytes
        }

        /**
         * Uses the same scheme as decodeString, with its own seven-entry table.
         */
        private fun decodeLabelString(key: Int, bytes: CharArray): String {
            for (i in bytes.indices) {
                val decodeKey = when (i % 7) {
                    0 -> 0x46
                    1 -> 0x44
                    2 -> 0x5a
                    3 -> 0x69
                    4 -> 0x1f
                    5 -> 0x6c
                    else -> 0x50
                }
                bytes[i] = (bytes[i].code xor (key xor decodeKey)).toChar()
            }
            return String(bytes).intern()
        }

        private fun decodeLabelChars(input: String): CharArray {
            val bytes = input.toCharArray()
            // As in decodeChars, only a one-char input is transformed, here with 0x50.
            if (bytes.size == 1) {
                bytes[0] = (bytes[0].code xor 0x50).toChar()
            }
            return bytes
        }
    }
}
