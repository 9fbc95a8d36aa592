/*
 * Renders a row with a translated label, a quarter-unit spacer and a 2-unit external-link icon.
 * Its texts come from two unpack calls, joined into one companion array at class load. Each chunk
 * is cut using length prefixes, has one-char chunks XORed in unmask, is XORed by position in
 * unscramble, and is interned.
 */
package views

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import jewel.icons.icon.ExternalLink
import jewel.unit
import org.xnap.commons.i18n.I18n

internal class MainMenuMenuItems3(
    private val i18n: I18n,
) {
    companion object {
        /**
         * Each unpack call returns at least one entry, so the joined array holds at least the two
         * that invoke reads.
         */
        private val externalLinkStrings: Array<String> =
            (unpack("", 16, 14) + unpack("", 14, 85)).toTypedArray()

        // Strings are stored packed; every chunk after the first is prefixed by its length.
        private fun unpack(packed: String, firstLength: Int, seed: Int): List<String> {
            val result = mutableListOf<String>()
            var length = firstLength
            var start = 0
            while (true) {
                // Clamping with minOf means a short last chunk is truncated rather than causing
                // substring to throw.
                result += unscramble(seed, unmask(packed.substring(start, minOf(start + length, packed.length))))
                start += length
                if (start >= packed.length) {
                    break
                }
                // The code of this char is the next chunk's length; start++ moves past it to the
                // chunk body.
                length = packed[start].code
                start++
            }
            return result
        }

        private fun unmask(chunk: String): CharArray {
            val chars = chunk.toCharArray()
            if (chars.size == 1) {
                // Only one-char chunks take this extra XOR with 0x2c.
                chars[0] = (chars[0].code xor 0x2c).toChar()
            }
            return chars
        }

        private fun unscramble(seed: Int, chars: CharArray): String {
            for (index in chars.indices) {
                val key = when (index % 7) {
                    0 -> 88
                    1 -> 92
                    2 -> 56
                    3 -> 47
                    4 -> 125
                    5 -> 108
                    else -> 44
                }
                // The mask is seed xor the key for index % 7; with seed 14 at index 1 that is 14
                // xor 92 = 82.
                chars[index] = (chars[index].code xor (seed xor key)).toChar()
            }
            return String(chars).intern()
        }
    }

    @Composable
    operator fun RowScope.invoke() {
        Text(i18n.tr(externalLinkStrings[1]))
        Spacer(Modifier.width(0.25.unit))
        // Index 0 becomes the icon's content description without going through i18n; index 1 above
        // is translated.
        Icon(jewel.icons.Icon.ExternalLink, externalLinkStrings[0], Modifier.size(2.unit))
    }
}
