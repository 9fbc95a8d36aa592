package compose.views.settings.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import jewel.Label
import org.xnap.commons.i18n.I18n

/**
 * This class represents a label for the "internal section" of the settings view.
 * It should be used as a composable function with a RowScope.
 *
 * @param i18n The internationalization object used for retrieving localized strings.
 */
class InternalSectionRowLabel(private val i18n: I18n) {
    companion object {
        // Encoded string constants, stored as length-prefixed chunks of one packed string.
        private val strings: Array<String?> = run {
            val result = Array<String?>(3) { "" }
            var count = 0
            val packed = ""
            val length = "".length
            var chunkLength = '\u000b'.code
            var offset = -1
            while (true) {
                offset++
                val decoded = decodeChars(92, prepareChars(packed.substring(offset, minOf(offset + chunkLength, packed.length))))
                result[count++] = decoded
                offset += chunkLength
                if (offset >= length) {
                    break
                }
                chunkLength = packed[offset].code
            }
            result
        }

        private fun prepareChars(s: String): CharArray {
            val chars = s.toCharArray()
            if (chars.size == 1) {
                chars[0] = (chars[0].code xor 0x49).toChar()
            }
            return chars
        }

        // Decodes an encoded string constant with a position-dependent XOR mask.
        private fun decodeChars(key: Int, chars: CharArray): String {
            for (index in chars.indices) {
                val mask = when (index % 7) {
                    0 -> 88
                    1 -> 11
                    2 -> 64
                    3 -> 25
                    4 -> 19
                    5 -> 25
                    else -> 73
                }
                chars[index] = (chars[index].code xor (key xor mask)).toChar()
            }
            return String(chars).intern()
        }
    }

    /**
     * This function represents the content of the row label.
     * It should be called with a RowScope.
     */
    @Composable
    operator fun RowScope.invoke() {
        Label(text = i18n.tr(strings[1]))
    }
}
