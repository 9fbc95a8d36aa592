/*
 * Renders a translated link button inside a row, and its click navigates to the test What's New
 * screen through InternalSectionWhatsNewClick. The label text comes from the third slot of a
 * three-entry table built in the companion's static initializer. That initializer walks a packed
 * string chunk by chunk, and each chunk is XOR-decoded with a fixed key and a repeating mask.
 */
package compose.views.settings.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import compose.components.LinkButton
import compose.navigation.Navigator
import org.xnap.commons.i18n.I18n

internal class InternalSectionWhatsNewLambda(
    private val i18n: I18n,
    private val navigator: Navigator
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(it: RowScope) {
        // The table entry is translated with i18n.tr, and a fresh InternalSectionWhatsNewClick is
        // passed each time this composes.
        LinkButton(i18n.tr(texts[2]), InternalSectionWhatsNewClick(navigator))
    }

    companion object {
        private val texts: Array<String>

        // Unpacks the encoded string table: each chunk is prefixed by its length
        init {
            val strings = Array<String?>(3) { "" }
            var index = 0
            val string = ""
            val length = "".length
            var chunkLength = '\u001b'.code
            var current = -1
            // The position moves past the length character, the decoded chunk fills the next table
            // slot, and the scan moves ahead by the chunk's length. The loop ends at or after the
            // string's end; otherwise the character at that spot sets the next chunk's length.
            while (true) {
                current++
                strings[index++] = decodeString(4, toXorChars(string.substring(current, minOf(current + chunkLength, string.length))))
                current += chunkLength
                if (current >= length) {
                    break
                }
                chunkLength = string[current].code
            }
            @Suppress("UNCHECKED_CAST")
            texts = strings as Array<String>
        }

        private fun toXorChars(text: String): CharArray {
            val chars = text.toCharArray()
            // A chunk of exactly one character is XORed once more here; longer chunks pass through
            // unchanged.
            if (chars.size == 1) {
                chars[0] = (chars[0].code xor 0x29).toChar()
            }
            return chars
        }

        private fun decodeString(key: Int, chars: CharArray): String {
            for (position in chars.indices) {
                val mask = when (position % 7) {
                    0 -> 9
                    1 -> 23
                    2 -> 27
                    3 -> 23
                    4 -> 51
                    5 -> 89
                    else -> 41
                }
                // Each character is XORed with the key XOR a mask chosen by position modulo 7, so
                // the masks repeat in a seven-step cycle.
                chars[position] = (chars[position].code xor (key xor mask)).toChar()
            }
            // The decoded text is interned, so the table holds the pooled instance of each string.
            return String(chars).intern()
        }
    }
}
