/*
 * Supplies row content showing a non-primary, enabled button with no click action, labelled with
 * the first string decoded when the object initializes.
 */
package compose.views

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import jewel.Button

internal object KitchenSinkLambda4 {
  /**
   * unpack overwrites these empty entries in order, so the label read at index 0 is never null.
   */
  private val strings: Array<String?> = Array<String?>(2) { "" }.also { unpack("", 27, 97, it, 0) }

  val content: @Composable RowScope.() -> Unit = {
    Button(strings[0]!!, {}, primary = false, enabled = true)
  }

  // Splits the packed literal into length-prefixed segments and decodes each into the table.
  private fun unpack(packed: String, firstLength: Int, key: Int, table: Array<String?>, start: Int): Int {
    var index = start
    var length = firstLength
    var pos = -1
    while (true) {
      pos++
      table[index++] = decode(key, prepare(packed.substring(pos, minOf(pos + length, packed.length))))
      pos += length
      // Stops once pos reaches the end; otherwise the character at pos gives the next segment's
      // length.
      if (pos >= packed.length) return index
      length = packed[pos].code
    }
  }

  private fun prepare(s: String): CharArray {
    val chars = s.toCharArray()
    if (chars.size == 1) {
      chars[0] = (chars[0].code xor 0x79).toChar()
    }
    return chars
  }

  private fun decode(key: Int, chars: CharArray): String {
    for (i in chars.indices) {
      val mask = when (i % 7) {
        0 -> 81
        1 -> 65
        2 -> 58
        3 -> 26
        4 -> 120
        5 -> 116
        else -> 121
      }
      // Key and mask combine first: at i = 8 the mask is 65, and 97 xor 65 = 32, so that character
      // is XORed with 32.
      chars[i] = (chars[i].code xor (key xor mask)).toChar()
    }
    return String(chars).intern()
  }
}
