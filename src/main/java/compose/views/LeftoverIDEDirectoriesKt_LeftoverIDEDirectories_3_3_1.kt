/*
 * Cancels the delete-all confirmation. When invoked, it writes one debug line from its string
 * table and sets confirmDeleteAllState to false. It deletes nothing and records no statistics. The
 * two-entry table is filled once, when the class loads, by the same chunk splitting, masking and
 * position-salted XOR as the delete-all handler, here with key 14.
 */
package compose.views

import androidx.compose.runtime.MutableState
import com.jetbrains.toolbox.fus.FusEnums.UIGenerator
import kotlin.jvm.internal.Lambda
import org.tinylog.kotlin.Logger

internal class `LeftoverIDEDirectoriesKt$LeftoverIDEDirectories$3$3$1`(
   internal val confirmDeleteAllState: MutableState<Boolean>
) : Lambda<Unit>(1), (UIGenerator) -> Unit {

   override fun invoke(generator: UIGenerator) {
      Logger.debug(strings[0])
      confirmDeleteAllState.value = false
   }

   companion object {
      // Encoded strings, decoded once when the class is loaded
      private val strings: Array<String>

      init {
         val decoded = Array<String?>(2) { "" }
         var index = 0
         val encoded = ""
         val length = encoded.length
         // The first chunk spans 49 characters ('1'.code). Each later length is read from the
         // character right after the previous chunk.
         var chunkLength = '1'.code
         var offset = -1
         while (true) {
            offset++
            val value = decode(14, mask(encoded.substring(offset, minOf(offset + chunkLength, encoded.length))))
            decoded[index++] = value
            offset += chunkLength
            if (offset >= length) {
               break
            }
            chunkLength = encoded[offset].code
         }
         @Suppress("UNCHECKED_CAST")
         strings = decoded as Array<String>
      }

      /**
       * The extra XOR with 0x60 applies only when a chunk is a single character.
       */
      private fun mask(text: String): CharArray {
         val chars = text.toCharArray()
         if (chars.size == 1) {
            chars[0] = (chars[0].code xor 0x60).toChar()
         }
         return chars
      }

      /**
       * The mask for each character is key xor a salt picked by index mod 7. Indices 0 and 5 both
       * use salt 36, so they share the mask 14 xor 36.
       */
      private fun decode(key: Int, chars: CharArray): String {
         for (i in chars.indices) {
            val salt = when (i % 7) {
               0 -> 36
               1 -> 110
               2 -> 68
               3 -> 42
               4 -> 6
               5 -> 36
               else -> 96
            }
            chars[i] = (chars[i].code xor (key xor salt)).toChar()
         }
         return String(chars).intern()
      }
   }
}
