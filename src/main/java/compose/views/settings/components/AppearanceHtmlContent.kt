/*
 * Shows a translated HTML snippet built from a static string table. The companion fills the table
 * once: unpack cuts the data into length-prefixed chunks, prepareChars alters one-character
 * chunks, and decodeString XORs each character with the key combined with a seven-step mask.
 * invoke then joins two translated entries with two entries used verbatim.
 */
package compose.views.settings.components

import androidx.compose.runtime.Composable

import compose.jewel.SimpleHtmlView

import org.xnap.commons.i18n.I18n

class AppearanceHtmlContent(private val i18n: I18n) {
    @Composable
    operator fun invoke() {
        // Entries 3 and 0 pass through i18n.tr while 2 and 1 are appended unchanged, joined in the
        // order 3, 2, 0, 1.
        SimpleHtmlView(
            i18n.tr(strings[3]) +
                    strings[2] +
                    i18n.tr(strings[0]) +
                    strings[1]
        )
    }

    companion object {
        // Encoded string table, unpacked once when the class is loaded
        private val strings: Array<String?> = buildStrings()

        private fun buildStrings(): Array<String?> {
            val result = Array<String?>(4) { "" }
            var count = unpack(result, 0, "", 14, 65)
            count = unpack(result, count, "", 58, 24)
            return result
        }

        // Splits length-prefixed chunks out of the data and decodes each one
        private fun unpack(result: Array<String?>, start: Int, data: String, firstLength: Int, key: Int): Int {
            var count = start
            var length = firstLength
            var pos = -1
            while (true) {
                pos++
                result[count++] = decodeString(key, prepareChars(data.substring(pos, minOf(pos + length, data.length))))
                pos += length
                if (pos >= data.length) return count
                length = data[pos].code
            }
        }

        private fun prepareChars(s: String): CharArray {
            val chars = s.toCharArray()
            if (chars.size == 1) {
                chars[0] = (chars[0].code xor 0x4a).toChar()
            }
            return chars
        }

        private fun decodeString(key: Int, chars: CharArray): String {
            for (index in chars.indices) {
                val mask = when (index % 7) {
                    0 -> 29
                    1 -> 101
                    2 -> 37
                    3 -> 9
                    4 -> 103
                    5 -> 85
                    else -> 74
                }
                // Example: index 8 gives 8 % 7 = 1, so mask 101; with key 65 that character is
                // XORed with 65 xor 101 = 36.
                chars[index] = (chars[index].code xor (key xor mask)).toChar()
            }
            return String(chars).intern()
        }
    }
}
