/*
 * Shows a form label entry whose text is a localized string taken from slot 2 of the companion's
 * table. The table is built once, during class initialization, by splitting a packed string into
 * segments. Each segment's length is given by the char just before it. Each segment is then passed
 * through prepare and decode with this file's own key and position mask.
 */
package compose.views.tools.installed.components

import androidx.compose.runtime.Composable
import compose.components.form.LabelEntry
import jewel.Label
import org.xnap.commons.i18n.I18n

internal class LabelEntryContent(private val i18n: I18n) {
    @Composable
    operator fun invoke() {
        LabelEntry {
            Label(text = i18n.tr(strings[2]))
        }
    }

    companion object {
        private val strings = Array<String?>(3) { "" }

        /**
         * XORs every char with the key combined with a mask value chosen by its position modulo 7.
         * It overwrites the array it is given and returns the interned string.
         */
        private fun decode(key: Int, input: CharArray): String {
            var index = 0
            while (index < input.size) {
                input[index] = (input[index].code xor (key xor
                        when (index % 7) {
                            0 -> 88
                            1 -> 102
                            2 -> 72
                            3 -> 58
                            4 -> 15
                            5 -> 74
                            else -> 54
                        })).toChar()
                ++index
            }
            return input.concatToString().intern()
        }

        /**
         * A single-char segment is XORed once more with the mask value for position 6. Any other
         * length is returned as is.
         */
        private fun prepare(value: CharArray): CharArray {
            return value.apply {
                if (size == 1)
                    this[0] = (this[0].code xor 54).toChar()
            }
        }

        // Decodes the encrypted string table: each segment is prefixed by its length.
        init {
            var count = 0
            val data = ""
            var offset = -1
            var segmentLength = '\u001b'.code
            // The loop ends once offset reaches or passes the end of the data. minOf clips the
            // last segment, so a length that overshoots cannot make substring throw.
            while (true) {
                offset++
                strings[count++] = decode(40, prepare(data.substring(offset, minOf(offset + segmentLength, data.length)).toCharArray()))
                offset += segmentLength
                if (offset >= data.length) break
                // The next segment's length is the char code stored at the current offset, which
                // the following offset++ then skips.
                segmentLength = data[offset].code
            }
        }
    }

}
