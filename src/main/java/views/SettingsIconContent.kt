/*
 * Draws the settings icon with a text produced by i18n.tra from three decoded strings, sized by
 * the two unit values. The strings come from a three-entry table that the companion object decodes
 * once. Its source is a packed string whose first chunk is 16 characters long, and each later
 * chunk starts with a length character.
 */
package views

import androidx.compose.runtime.Composable
import com.jetbrains.toolbox.i18n.tra
import jewel.Icon
import jewel.unit
import jewel.icons.icon.Settings
import org.xnap.commons.i18n.I18n

@Suppress("ConstPropertyName")
class SettingsIconContent(
   private val i18n: I18n,
) {
   @Composable
   fun Content() {
      val r = controlFlowFlags()
      Icon(
         jewel.icons.Icon.Settings,
         i18n.tra(
            strings[0],
            strings[1] to strings[2],
         ),
         2.25.unit,
         3.unit,
      )
      r?.let { return }
   }

   private companion object {
      private val strings: Array<String> = buildStrings()

      // Decodes the obfuscated string table.
      private fun buildStrings(): Array<String> {
         val result = Array<String?>(3) { "" }
         var count = 0
         val data = ""
         val length = data.length
         var chunk = 16
         var pos = -1
         while (true) {
            pos++
            result[count++] = decode(62, mask(data.substring(pos, minOf(pos + chunk, data.length))))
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
            chars[0] = (chars[0].code xor 0x49).toChar()
         }
         return chars
      }

      private fun decode(seed: Int, chars: CharArray): String {
         for (index in chars.indices) {
            val salt = when (index % 7) {
               0 -> 32
               1 -> 116
               2 -> 56
               3 -> 89
               4 -> 108
               5 -> 59
               else -> 73
            }
            chars[index] = (chars[index].code xor (seed xor salt)).toChar()
         }
         return String(chars).intern()
      }
   }
}
