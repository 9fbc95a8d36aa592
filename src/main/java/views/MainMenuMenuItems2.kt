/*
 * Renders a hotkey menu item bound to NavigateToSettings, labelled with a translated string. That
 * string comes from a companion array unpacked once at class load. Chunks are split on length
 * prefixes, given a single-char XOR in unmask, then XORed per position in unscramble and interned.
 */
package views

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import compose.navigation.NavigateToSettings
import org.xnap.commons.i18n.I18n

internal class MainMenuMenuItems2(
    private val i18n: I18n,
) {
    companion object {
        private val navigateSettingsStrings: Array<String> =
            unpack("", 8, 30).toTypedArray()

        // Strings are stored packed; every chunk after the first is prefixed by its length.
        private fun unpack(packed: String, firstLength: Int, seed: Int): List<String> {
            // There is no empty-input guard. With empty input the loop still runs once and yields
            // one entry, which is all that index 0 needs.
            val result = mutableListOf<String>()
            var length = firstLength
            var start = 0
            while (true) {
                // minOf clamps the chunk end, so a declared length past the end truncates the
                // chunk instead of throwing.
                result += unscramble(seed, unmask(packed.substring(start, minOf(start + length, packed.length))))
                // start advances by the declared length even when the chunk was clamped, so the
                // check below still ends the loop.
                start += length
                if (start >= packed.length) {
                    break
                }
                length = packed[start].code
                start++
            }
            return result
        }

        private fun unmask(chunk: String): CharArray {
            val chars = chunk.toCharArray()
            if (chars.size == 1) {
                chars[0] = (chars[0].code xor 0x1e).toChar()
            }
            return chars
        }

        private fun unscramble(seed: Int, chars: CharArray): String {
            for (index in chars.indices) {
                val key = when (index % 7) {
                    0 -> 63
                    1 -> 126
                    2 -> 57
                    3 -> 57
                    4 -> 52
                    5 -> 72
                    else -> 30
                }
                // With seed 30 at index 0 the mask is 30 xor 63 = 33; the key table repeats every
                // 7 chars.
                chars[index] = (chars[index].code xor (seed xor key)).toChar()
            }
            return String(chars).intern()
        }
    }

    @Composable
    operator fun RowScope.invoke() {
        MenuItemWithHotkey(i18n.tr(navigateSettingsStrings[0]), NavigateToSettings)
    }
}
