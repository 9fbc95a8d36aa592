/*
 * Supplies composable content showing one Text, whose string is decoded once when the object
 * initializes, using key 24 and a mask that cycles every seven characters.
 */
package compose.views

import androidx.compose.material.Text
import androidx.compose.runtime.Composable

internal object KitchenSinkLambda41 {
  private val text: String = decode(24, prepare(""))

  val content: @Composable () -> Unit = {
    Text(text)
  }

  private fun prepare(s: String): CharArray {
    val chars = s.toCharArray()
    if (chars.size == 1) {
      chars[0] = (chars[0].code xor 0x60).toChar()
    }
    return chars
  }

  private fun decode(key: Int, chars: CharArray): String {
    for (i in chars.indices) {
      val mask = when (i % 7) {
        0 -> 98
        1 -> 33
        2 -> 79
        3 -> 121
        4 -> 70
        5 -> 18
        else -> 96
      }
      // At i = 0 the character is XORed with 24 xor 98 = 122.
      chars[i] = (chars[i].code xor (key xor mask)).toChar()
    }
    return String(chars).intern()
  }
}
