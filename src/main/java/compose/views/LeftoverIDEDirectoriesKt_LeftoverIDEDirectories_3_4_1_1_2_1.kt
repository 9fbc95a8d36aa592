/*
 * Requests confirmation for deleting one application's leftover directories. When invoked, it logs
 * a decoded prefix followed by the application's display name, then stores that application in
 * confirmDeleteState. The prefix is decoded once, when the companion loads, with key 97 and no
 * chunking.
 */
package compose.views

import androidx.compose.runtime.MutableState
import com.jetbrains.toolbox.datamodel.LeftoverIDEDirectoryInfo.Companion.Application
import kotlin.jvm.internal.Lambda
import org.tinylog.kotlin.Logger

internal class `LeftoverIDEDirectoriesKt$LeftoverIDEDirectories$3$4$1$1$2$1`(
   internal val application: Application,
   internal val confirmDeleteState: MutableState<Application?>
) : Lambda<Unit>(0), () -> Unit {

   override fun invoke() {
      Logger.debug(logPrefix + application.displayName)
      // This overwrites any application already held, and the state's type also allows null.
      confirmDeleteState.value = application
   }

   companion object {
      // Encoded string, decoded once when the class is loaded
      private val logPrefix: String = decode(97, mask(""))

      private fun mask(text: String): CharArray {
         val chars = text.toCharArray()
         if (chars.size == 1) {
            chars[0] = (chars[0].code xor 0x52).toChar()
         }
         return chars
      }

      /**
       * The salt is chosen by index mod 7, so indices 1 and 6 both get salt 82.
       */
      private fun decode(key: Int, chars: CharArray): String {
         for (i in chars.indices) {
            val salt = when (i % 7) {
               0 -> 18
               1 -> 82
               2 -> 30
               3 -> 87
               4 -> 105
               5 -> 65
               else -> 82
            }
            chars[i] = (chars[i].code xor (key xor salt)).toChar()
         }
         return String(chars).intern()
      }
   }
}
