/*
 * Renders a row entry made of a translated label, a small gap and an external-link icon. The texts
 * live in a companion array built once at class load. unpack splits a packed string into
 * length-prefixed chunks. Each chunk goes through unmask and then unscramble, and the resulting
 * strings are interned. invoke extends RowScope, so it can only be called from inside a Row.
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

internal class MainMenuAccountDropdownItem1(
    private val i18n: I18n,
) {
    companion object {
        /**
         * The two unpack results are concatenated in order. invoke reads indices 2 and 3, so
         * together they must supply at least four entries.
         */
        private val itemTexts: Array<String> =
            (unpack("", 15, 46) + unpack("", 16, 87)).toTypedArray()

        // Strings are stored packed; every chunk after the first is prefixed by its length.
        private fun unpack(packed: String, firstLength: Int, seed: Int): List<String> {
            // Empty input returns four blank entries right away, which keeps the indices read by
            // invoke in bounds.
            if (packed.isEmpty()) return List(4) { "" }
            val result = mutableListOf<String>()
            var length = firstLength
            var start = 0
            while (true) {
                // No clamp here, so substring throws if a declared length runs past the end. For
                // example, a 7-char input with firstLength 3 whose fourth char has code 3 yields
                // chunks [0,3) and [4,7), and then stops.
                result += unscramble(seed, unmask(packed.substring(start, start + length)))
                start += length
                if (start >= packed.length) {
                    break
                }
                // The prefix char's code is the next chunk's length, so a chunk can hold at most
                // 65535 chars; start++ then steps over the prefix.
                length = packed[start].code
                start++
            }
            return result
        }

        private fun unmask(chunk: String): CharArray {
            val chars = chunk.toCharArray()
            // Only single-char chunks get this extra XOR, applied before unscramble.
            if (chars.size == 1) {
                chars[0] = (chars[0].code xor 0x60).toChar()
            }
            return chars
        }

        private fun unscramble(seed: Int, chars: CharArray): String {
            for (index in chars.indices) {
                val key = when (index % 7) {
                    0 -> 113
                    1 -> 14
                    2 -> 125
                    3 -> 109
                    4 -> 76
                    5 -> 25
                    else -> 96
                }
                // The mask is seed xor the key for index % 7; with seed 46 at index 0 that is 46
                // xor 113 = 95.
                chars[index] = (chars[index].code xor (seed xor key)).toChar()
            }
            return String(chars).intern()
        }
    }

    @Composable
    operator fun RowScope.invoke() {
        Text(i18n.tr(itemTexts[3]))
        Spacer(Modifier.width(0.25.unit))
        // The icon's content description uses itemTexts[2] as is, without passing it through i18n.
        Icon(jewel.icons.Icon.ExternalLink, itemTexts[2], Modifier.size(2.unit))
    }
}
