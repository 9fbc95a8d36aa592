/*
 * Shows a link button in a row that clears the field's value through ClearValueAction. Its label
 * is translated from a string table that the companion object decodes once. decodeStrings cuts
 * each packed block into chunks, toChars adjusts any one-character chunk, and decode XORs every
 * character with the block's key combined with a cycling mask.
 */
package compose.components.form

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import compose.components.LinkButton
import org.xnap.commons.i18n.I18n

internal class HotkeyRowContent(private val i18n: I18n, private val onValueChange: (String) -> Unit) {
  @Composable
  fun invoke(scope: RowScope) {
    // The clear action is remembered with onValueChange as its key, so it is rebuilt only when the
    // callback changes.
    LinkButton(i18n.tr(strings[3]), remember(onValueChange) { ClearValueAction(onValueChange) })
  }

  companion object {
    private val strings: Array<String> = decodeStrings()

    // Two packed blocks, each decoded with its own key; every chunk after the first is prefixed by its length.
    private fun decodeStrings(): Array<String> {
      val result = Array<String?>(4) { "" }
      val packedBlocks = arrayOf("", "")
      val firstLengths = intArrayOf(22, 37)
      val keys = intArrayOf(126, 112)
      var count = 0
      for (block in packedBlocks.indices) {
        val packed = packedBlocks[block]
        var chunkLength = firstLengths[block]
        var index = 0
        while (true) {
          // The chunk end is clamped to the block length, so a short final chunk takes whatever
          // characters remain.
          result[count++] = decode(keys[block], toChars(packed.substring(index, minOf(index + chunkLength, packed.length))))
          index += chunkLength
          if (index >= packed.length) break
          // The character after each chunk is not text: its code gives the length of the next
          // chunk.
          chunkLength = packed[index].code
          index++
        }
      }
      @Suppress("UNCHECKED_CAST")
      return result as Array<String>
    }

    private fun toChars(text: String): CharArray {
      val chars = text.toCharArray()
      if (chars.size == 1) {
        chars[0] = (chars[0].code xor 0x5e).toChar()
      }
      return chars
    }

    private fun decode(key: Int, chars: CharArray): String {
      for (i in chars.indices) {
        // The mask repeats every seven positions, so position 8 gives 8 % 7 = 1 and uses 95.
        val mask = when (i % 7) {
          0 -> 41
          1 -> 95
          2 -> 93
          3 -> 115
          4 -> 17
          5 -> 26
          else -> 94
        }
        chars[i] = (chars[i].code xor (key xor mask)).toChar()
      }
      return String(chars).intern()
    }
  }
}
