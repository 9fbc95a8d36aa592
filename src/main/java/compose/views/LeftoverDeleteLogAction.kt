/*
 * Ends a leftover-directory confirmation without deleting anything. It logs the application's
 * display name at debug level and clears the confirmation state, recording no counter. Its log
 * prefix is the first entry of a companion table that unpack builds once from a packed string. The
 * table uses the same length-prefixed chunks, single-character flip and index-keyed XOR decode as
 * the deletion action, but with its own key and masks.
 */
package compose.views

import androidx.compose.runtime.MutableState
import com.jetbrains.toolbox.datamodel.LeftoverIDEDirectoryInfo
import com.jetbrains.toolbox.fus.FusEnums
import org.tinylog.kotlin.Logger

class LeftoverDeleteLogAction(
    private val application: LeftoverIDEDirectoryInfo.Companion.Application,
    private val confirmDeleteState: MutableState<LeftoverIDEDirectoryInfo.Companion.Application?>
) : (FusEnums.UIGenerator) -> Unit {
    override fun invoke(generator: FusEnums.UIGenerator) {
        val displayName = application.displayName
        Logger.debug(strings[0] + displayName)
        // Setting the state to null dismisses the confirmation for this application.
        confirmDeleteState.value = null
    }

    companion object {
        // Encoded texts: length-prefixed chunks, each decoded separately
        @Suppress("UNCHECKED_CAST")
        private val strings: Array<String> = unpack("", '2', 2) as Array<String>

        /**
         * A chunk's length is the code of the character just before it, and the first length comes
         * from the argument.
         */
        private fun unpack(packed: String, firstLength: Char, count: Int): Array<String?> {
            val result = Array<String?>(count) { "" }
            var index = 0
            val packedLength = packed.length
            var length = firstLength.code
            var offset = -1
            while (true) {
                offset++
                result[index++] = decode(5, flip(packed.substring(offset, minOf(offset + length, packed.length))))
                offset += length
                if (offset >= packedLength) {
                    break
                }
                length = packed[offset].code
            }
            return result
        }

        private fun flip(text: String): CharArray {
            val chars = text.toCharArray()
            if (chars.size == 1) {
                // Only one-character chunks are altered before decoding.
                chars[0] = (chars[0].code xor 0x39).toChar()
            }
            return chars
        }

        /**
         * The mask cycles with the index modulo 7 and is combined with the key before each XOR.
         */
        private fun decode(key: Int, chars: CharArray): String {
            for (i in chars.indices) {
                val mask = when (i % 7) {
                    0 -> 33
                    1 -> 113
                    2 -> 69
                    3 -> 103
                    4 -> 5
                    5 -> 84
                    else -> 57
                }
                chars[i] = (chars[i].code xor (key xor mask)).toChar()
            }
            return String(chars).intern()
        }
    }
}
