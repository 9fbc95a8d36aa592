/*
 * Calls exitGracefully with the statistics manager given at construction and the second entry of a
 * two-entry string table. The companion object builds that table once, on first use, by cutting a
 * packed string into chunks and XOR-decoding each chunk into one entry.
 */
package views

import com.jetbrains.toolbox.exitGracefully
import com.jetbrains.toolbox.manager.StatisticsManager

@Suppress("ConstPropertyName")
class ExitGracefullyAction(private val statisticsManager: StatisticsManager) {
   private companion object {
      private val strings: Array<String> = buildStrings()

      // Decodes the obfuscated string table.
      private fun buildStrings(): Array<String> {
         val result = Array<String?>(2) { "" }
         var count = 0
         val data = ""
         val length = data.length
         // The first chunk has this fixed length. Each later chunk is preceded by one character
         // whose code gives its length, and the pos++ at the top of the loop steps over that
         // character.
         var chunk = 47
         var pos = -1
         while (true) {
            pos++
            result[count++] = decode(110, mask(data.substring(pos, minOf(pos + chunk, data.length))))
            pos += chunk
            if (pos >= length) break
            chunk = data[pos].code
         }
         @Suppress("UNCHECKED_CAST")
         return result as Array<String>
      }

      private fun mask(text: String): CharArray {
         val chars = text.toCharArray()
         if (chars.size == 1) {
            chars[0] = (chars[0].code xor 0x48).toChar()
         }
         return chars
      }

      private fun decode(seed: Int, chars: CharArray): String {
         for (index in chars.indices) {
            // The key repeats every 7 characters, so index 7 is XORed with the same seed xor salt
            // as index 0.
            val salt = when (index % 7) {
               0 -> 125
               1 -> 58
               2 -> 67
               3 -> 31
               4 -> 48
               5 -> 27
               else -> 72
            }
            chars[index] = (chars[index].code xor (seed xor salt)).toChar()
         }
         return String(chars).intern()
      }
   }

   suspend fun exit() {
      exitGracefully(statisticsManager, strings[1])
   }
}
