/*
 * Renders one button that copies the tool's full path to the clipboard, with a localized content
 * description from the companion's string table. The companion's init block fills that table once,
 * when the class is first initialized. It cuts a packed data string into length-prefixed segments
 * and runs each one through prepare and then decode. invoke only reads the table after that.
 */
package compose.views.tools.installed.components

import androidx.compose.runtime.Composable
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import components.CopyToClipboardButton
import org.xnap.commons.i18n.I18n

internal class CopyPathContent(
    private val tool: ApplicationManagerModelLocalEntryModel,
    private val i18n: I18n
) {
    @Composable
    operator fun invoke() {
        // The description is looked up through I18n on each composition, using the table entry at
        // slot 0 as the translation key.
        CopyToClipboardButton(textToCopy = tool.fullPath, contentDescription = i18n.tr(strings[0]))
    }

    companion object {
        private val strings = Array<String?>(2) { "" }

        /**
         * Each char is XORed with key XOR a mask value picked by index % 7, so the mask repeats
         * every seven chars. The input array is overwritten in place, and the interned result lets
         * equal strings share one instance.
         */
        private fun decode(key: Int, input: CharArray): String {
            var index = 0
            while (index < input.size) {
                input[index] = (input[index].code xor (key xor
                        when (index % 7) {
                            0 -> 1
                            1 -> 78
                            2 -> 118
                            3 -> 90
                            4 -> 127
                            5 -> 116
                            else -> 116
                        })).toChar()
                ++index
            }
            return input.concatToString().intern()
        }

        /**
         * Only a one-char segment gets an extra XOR, with the same value decode uses for index % 7
         * == 6. Longer arrays pass through unchanged.
         */
        private fun prepare(value: CharArray): CharArray {
            return value.apply {
                if (size == 1)
                    this[0] = (this[0].code xor 116).toChar()
            }
        }

        // Decodes the encrypted string table: each segment is prefixed by its length.
        init {
            var count = 0
            val data = ""
            // Starts at -1 because each pass first steps over a length char. The first segment has
            // no such prefix, so its length comes from the constant below.
            var offset = -1
            var segmentLength = '\u0016'.code
            while (true) {
                offset++
                strings[count++] = decode(68, prepare(data.substring(offset, minOf(offset + segmentLength, data.length)).toCharArray()))
                offset += segmentLength
                if (offset >= data.length) break
                segmentLength = data[offset].code
            }
        }
    }

}
