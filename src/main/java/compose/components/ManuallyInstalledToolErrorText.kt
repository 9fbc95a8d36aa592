/*
 * Renders a single translated Text whose key is entry 1 of a two-slot table. The companion builds
 * that table once, when it loads, from one encoded block. The block is read as length-prefixed
 * chunks, and each chunk is XOR-decoded with key 44.
 */
package compose.components

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import org.xnap.commons.i18n.I18n

internal class ManuallyInstalledToolErrorText(private val i18n: I18n) {
    @Composable
    operator fun invoke() {
        // Slot 1 is filled by the second decoded chunk, since slot 0 takes the first chunk.
        Text(text = i18n.tr(strings[1]))
    }

    private companion object {
        // String table decoded when the class is loaded
        val strings: Array<String?> = decodeTable()

        fun decodeTable(): Array<String?> {
            val table = Array<String?>(2) { "" }
            var count = 0
            val source = ""
            val length = source.length
            var chunk = 0x15
            var offset = -1
            while (true) {
                offset++
                table[count++] = decode(44, toChars(source.substring(offset, minOf(offset + chunk, source.length))))
                offset += chunk
                // The loop stops once offset reaches the block length. Otherwise, the character at
                // offset gives the size of the next chunk.
                if (offset >= length) {
                    break
                }
                chunk = source[offset].code
            }
            return table
        }

        /**
         * Only a one-character chunk is XORed with 0x7e before the shared decode step.
         */
        fun toChars(s: String): CharArray {
            val chars = s.toCharArray()
            if (chars.size == 1) {
                chars[0] = (chars[0].code xor 0x7e).toChar()
            }
            return chars
        }

        fun decode(key: Int, chars: CharArray): String {
            for (index in chars.indices) {
                val mask = when (index % 7) {
                    0 -> 61
                    1 -> 77
                    2 -> 34
                    3 -> 92
                    4 -> 73
                    5 -> 107
                    else -> 126
                }
                // For example, at index 0 the mask is 61, and 44 xor 61 gives 17, the value XORed
                // into that character.
                chars[index] = (chars[index].code xor (key xor mask)).toChar()
            }
            return String(chars).intern()
        }
    }
}
