/*
 * Supplies row content showing one Text, taken from entry 0 of a string table that unpack fills
 * when the object initializes.
 */
package compose.views

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable

internal object KitchenSinkLambda40 {
  /**
   * The two slots start as empty strings, and unpack overwrites them from index 0 onward.
   */
  private val strings: Array<String?> = Array<String?>(2) { "" }.also { unpack("", 6, 75, it, 0) }

  val content: @Composable RowScope.() -> Unit = {
    Text(strings[0]!!)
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
      if (pos >= packed.length) return index
      length = packed[pos].code
    }
  }

  private fun prepare(s: String): CharArray {
    val chars = s.toCharArray()
    // Only a one-character segment gets this extra XOR with 0x3d before decode runs.
    if (chars.size == 1) {
      chars[0] = (chars[0].code xor 0x3d).toChar()
    }
    return chars
  }

  private fun decode(key: Int, chars: CharArray): String {
    for (i in chars.indices) {
      val mask = when (i % 7) {
        0 -> 126
        1 -> 116
        2 -> 41
        3 -> 87
        4 -> 19
        5 -> 110
        else -> 61
      }
      // At i = 3 the mask is 87, and 75 xor 87 = 28 is XORed into that character.
      chars[i] = (chars[i].code xor (key xor mask)).toChar()
    }
    return String(chars).intern()
  }
}
