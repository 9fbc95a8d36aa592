/*
 * Shows a loader whose text is i18n.tr applied to entry 2 of a three-entry string table. The table
 * is filled once, when the companion initializes, by cutting one packed string into chunks and
 * running each through toChars and then unmask with key 52.
 */
package views

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import compose.components.Loader
import org.xnap.commons.i18n.I18n

class MainLoaderFirst(private val i18n: I18n) {

    companion object {
        /**
         * Three slots; a fourth chunk would throw at result[count++].
         */
        private val strings: Array<String>

        init {
            // Packed chunks: the first has a fixed length, each following one is prefixed by its length char
            val result = Array(3) { "" }
            var count = 0
            val packed = ""
            val length = packed.length
            // The first chunk is 32 chars long, the code of a space; each later length is read
            // from the char just before its chunk.
            var chunkLength = ' '.code
            var offset = -1
            while (true) {
                offset++
                result[count++] = unmask(52, toChars(packed.substring(offset, minOf(offset + chunkLength, packed.length))))
                offset += chunkLength
                if (offset >= length) break
                chunkLength = packed[offset].code
            }
            strings = result
        }

        private fun toChars(s: String): CharArray {
            val chars = s.toCharArray()
            if (chars.size == 1) {
                // A lone char gets an extra XOR with 0x73 before unmask.
                chars[0] = (chars[0].code xor 0x73).toChar()
            }
            return chars
        }

        // XORs every char with the key combined with a position-dependent mask
        private fun unmask(key: Int, chars: CharArray): String {
            for (index in chars.indices) {
                val mask = when (index % 7) {
                    0 -> 124
                    1 -> 85
                    2 -> 114
                    3 -> 64
                    4 -> 119
                    5 -> 4
                    else -> 115
                }
                // At index 0 the char is XORed with 52 xor 124 = 72; masks repeat every seven
                // positions, so index 7 uses 124 again.
                chars[index] = (chars[index].code xor (key xor mask)).toChar()
            }
            return String(chars).intern()
        }
    }

    @Composable
    fun invoke(scope: AnimatedVisibilityScope) {
        return Loader(i18n.tr(strings[2]))
    }
}
