/*
 * Shows a link button whose label is built from a four-entry string table and the available update
 * version. The table is filled once, when the companion initializes, by cutting packed blocks into
 * chunks and running each through toChars and then unmask; invoke only reads it.
 */
package views

import androidx.compose.runtime.Composable
import com.jetbrains.toolbox.UpdateInfo
import com.jetbrains.toolbox.i18n.tra
import compose.components.LinkButton
import org.xnap.commons.i18n.I18n

class MainLinkButtonContent(
    private val i18n: I18n,
    private val selfUpdates: UpdateInfo,
    private val onClick: () -> Unit
) {

    companion object {
        /**
         * Four slots; more than four chunks across both blocks would throw at result[count++].
         */
        private val strings: Array<String>

        init {
            // Two packed blocks, each with its own key; the first chunk of a block has a fixed length,
            // each following one is prefixed by its length char
            val result = Array(4) { "" }
            var count = 0
            var packed = ""
            var chunkLength = 7
            var offset = -1
            while (true) {
                // Steps past the length char, so the first pass moves offset from -1 to 0. With
                // length 7 the chunk spans 0..6, offset lands on 7, and the code of that char sets
                // the next length.
                offset++
                result[count++] = unmask(66, toChars(packed.substring(offset, minOf(offset + chunkLength, packed.length))))
                offset += chunkLength
                if (offset >= packed.length) break
                chunkLength = packed[offset].code
            }
            packed = ""
            // The second block restarts offset with first length 33 and uses key 98 instead of 66.
            chunkLength = '!'.code
            offset = -1
            while (true) {
                offset++
                result[count++] = unmask(98, toChars(packed.substring(offset, minOf(offset + chunkLength, packed.length))))
                offset += chunkLength
                if (offset >= packed.length) break
                chunkLength = packed[offset].code
            }
            strings = result
        }

        private fun toChars(s: String): CharArray {
            val chars = s.toCharArray()
            if (chars.size == 1) {
                // A lone char gets an extra XOR with 5 first, so 'A' (65) becomes 68.
                chars[0] = (chars[0].code xor 5).toChar()
            }
            return chars
        }

        // XORs every char with the key combined with a position-dependent mask
        private fun unmask(key: Int, chars: CharArray): String {
            for (index in chars.indices) {
                val mask = when (index % 7) {
                    0 -> 55
                    1 -> 65
                    2 -> 15
                    3 -> 5
                    4 -> 83
                    5 -> 45
                    else -> 5
                }
                chars[index] = (chars[index].code xor (key xor mask)).toChar()
            }
            return String(chars).intern()
        }
    }

    /**
     * Passes entry 2 with pairs (entry 1, entry 3) and (entry 0, version) to tra, then shows the
     * result with onClick.
     */
    @Composable
    fun invoke() {
        LinkButton(
            i18n.tra(
                strings[2],
                strings[1] to strings[3],
                strings[0] to selfUpdates.version
            ), onClick
        )
    }
}
