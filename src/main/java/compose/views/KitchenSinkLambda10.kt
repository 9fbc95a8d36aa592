/*
 * Builds a two-slot string table once, when this file's top-level values are first initialized,
 * and renders a Label in a row from slot 1. The loop reads a slice length, cuts that many chars,
 * and passes each slice to toPaddedChars and then decodeChars.
 */
package compose.views

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import jewel.Label

// Packed strings: chunks prefixed by their length, each chunk XOR-masked
private val decodedStrings: Array<String?> = run {
  val strings = Array<String?>(2) { "" }
  var count = 0
  val packed = ""
  val length = packed.length
  var chunkLength = 11
  var index = -1
  while (true) {
    // Skips the length char; from the start value of -1 the first slice begins at 0.
    index++
    strings[count++] = decodeChars(39, toPaddedChars(packed.substring(index, minOf(index + chunkLength, packed.length))))
    index += chunkLength
    if (index >= length) {
      break
    }
    // From the second slice on, each length is the char code just before it.
    chunkLength = packed[index].code
  }
  strings
}

val KitchenSinkLambda10: @Composable RowScope.() -> Unit = {
  Label(
    decodedStrings[1]!!
  )
}

private fun toPaddedChars(s: String): CharArray {
  val chars = s.toCharArray()
  if (chars.size == 1) {
    chars[0] = (chars[0].code xor 0x10).toChar()
  }
  return chars
}

private fun decodeChars(key: Int, chars: CharArray): String {
  val length = chars.size
  var index = 0
  while (index < length) {
    val c = chars[index]
    // Masks repeat every 7 positions, so position 7 reuses position 0's mask.
    val mask = when (index % 7) {
      0 -> 65
      1 -> 26
      2 -> 52
      3 -> 57
      4 -> 69
      5 -> 19
      else -> 16
    }
    chars[index] = (c.code xor (key xor mask)).toChar()
    index++
  }
  return String(chars).intern()
}
