/*
 * Confirms deleting every leftover IDE directory in the list. When invoked, it records a usage
 * counter and logs the joined directory paths. It then starts the deletion as a coroutine on
 * diskUsageManager and clears confirmDeleteAllState. The log text comes from a three-entry table
 * that the companion builds once, when the class loads, by running mask and then decode on each
 * chunk.
 */
package compose.views

import androidx.compose.runtime.MutableState
import com.jetbrains.toolbox.ApplicationDiskUsage
import com.jetbrains.toolbox.datamodel.LeftoverIDEDirectoryInfo
import com.jetbrains.toolbox.fus.Fus.Counters.UI
import com.jetbrains.toolbox.fus.FusEnums.UIGenerator
import com.jetbrains.toolbox.manager.StatisticsManager
import kotlin.jvm.internal.Lambda
import kotlinx.coroutines.launch
import org.tinylog.kotlin.Logger

internal class `LeftoverIDEDirectoriesKt$LeftoverIDEDirectories$3$2`(
   internal val statisticsManager: StatisticsManager,
   internal val leftoverIDEDirectoryInfos: List<LeftoverIDEDirectoryInfo>,
   internal val diskUsageManager: ApplicationDiskUsage,
   internal val confirmDeleteAllState: MutableState<Boolean>
) : Lambda<Unit>(1), (UIGenerator) -> Unit {

   @Suppress("UNCHECKED_CAST")
   override fun invoke(generator: UIGenerator) {
      statisticsManager.logger.logVararg(
         UI.leftoverIDEDirectories,
         LeftoverDirectoriesFieldsAction
      )
      val directories = leftoverIDEDirectoryInfos.joinToString(
         strings[0],
         transform = LeftoverIDEDirectoryPath
      )
      Logger.info(strings[1] + directories)
      // launch returns as soon as the coroutine is scheduled, so the state reset below happens
      // before the directories are actually removed.
      diskUsageManager.launch(
         block = DeleteLeftoverDirsBlock(diskUsageManager, leftoverIDEDirectoryInfos)
      )
      // Clearing the flag ends the confirm step straight after the deletion is started, without
      // waiting for it to finish.
      confirmDeleteAllState.value = false
   }

   companion object {
      // Encoded strings, decoded once when the class is loaded
      private val strings: Array<String>

      /**
       * The encoded text is cut into chunks, and the first chunk is two characters long. After
       * each chunk, the next character gives the following chunk's length, and offset++ skips over
       * that character. For example, the first chunk is read from 0 to 2, the length is read at 2,
       * and the next chunk starts at 3. Each chunk is masked, then decoded with key 45, and fills
       * the next slot.
       */
      init {
         val decoded = Array<String?>(3) { "" }
         var index = 0
         val encoded = ""
         val length = encoded.length
         var chunkLength = '\u0002'.code
         var offset = -1
         while (true) {
            offset++
            val value = decode(45, mask(encoded.substring(offset, minOf(offset + chunkLength, encoded.length))))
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
       * Only a chunk of exactly one character gets this extra XOR with 0x3c. Longer chunks are
       * returned unchanged.
       */
      private fun mask(text: String): CharArray {
         val chars = text.toCharArray()
         if (chars.size == 1) {
            chars[0] = (chars[0].code xor 0x3c).toChar()
         }
         return chars
      }

      /**
       * Each character is XORed with key xor a salt chosen by its index mod 7. For example, index
       * 8 uses salt 80. The result is interned, so equal strings share one instance.
       */
      private fun decode(key: Int, chars: CharArray): String {
         for (i in chars.indices) {
            val salt = when (i % 7) {
               0 -> 52
               1 -> 80
               2 -> 17
               3 -> 124
               4 -> 107
               5 -> 113
               else -> 60
            }
            chars[i] = (chars[i].code xor (key xor salt)).toChar()
         }
         return String(chars).intern()
      }
   }
}
