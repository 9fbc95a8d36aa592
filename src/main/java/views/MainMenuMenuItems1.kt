/*
 * Renders a hotkey menu item bound to the CheckForUpdates action, with a translated label. The
 * label comes from a companion array that is decoded once at class load. unpack splits the input
 * into length-prefixed chunks, and unmask and unscramble then XOR the chars of each chunk.
 */
package views

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import compose.navigation.CheckForUpdates
import org.xnap.commons.i18n.I18n

internal class MainMenuMenuItems1(
    private val i18n: I18n,
) {
    companion object {
        /**
         * invoke reads index 1, so the unpacked list must contain at least two entries.
         */
        private val checkForUpdatesStrings: Array<String> =
            unpack("", 28, 39).toTypedArray()

        // Strings are stored packed; every chunk after the first is prefixed by its length.
        private fun unpack(packed: String, firstLength: Int, seed: Int): List<String> {
            // Empty input yields two blank entries, enough for index 1.
            if (packed.isEmpty()) return List(2) { "" }
            val result = mutableListOf<String>()
            var length = firstLength
            var start = 0
            while (true) {
                result += unscramble(seed, unmask(packed.substring(start, start + length)))
                start += length
                if (start >= packed.length) {
                    break
                }
                // The next chunk's length is the code of this prefix char; start++ skips past it.
                length = packed[start].code
                start++
            }
            return result
        }

        private fun unmask(chunk: String): CharArray {
            val chars = chunk.toCharArray()
            if (chars.size == 1) {
                // This XOR with 0x16 touches only one-char chunks.
                chars[0] = (chars[0].code xor 0x16).toChar()
            }
            return chars
        }

        private fun unscramble(seed: Int, chars: CharArray): String {
            for (index in chars.indices) {
                val key = when (index % 7) {
                    0 -> 103
                    1 -> 45
                    2 -> 38
                    3 -> 49
                    4 -> 71
                    5 -> 107
                    else -> 22
                }
                // Masks cycle every 7 positions; at index 0 with seed 39 the mask is 39 xor 103 =
                // 64.
                chars[index] = (chars[index].code xor (seed xor key)).toChar()
            }
            return String(chars).intern()
        }
    }

    @Composable
    operator fun RowScope.invoke() {
        // The label is looked up through i18n.tr on each composition.
        MenuItemWithHotkey(i18n.tr(checkForUpdatesStrings[1]), CheckForUpdates)
    }
}
