/*
 * Builds a three-slot string table on first use and renders a Link whose text comes from slot 0
 * and whose url comes from slot 1, with external set to true. Length-prefixed slices are decoded
 * with key 54.
 */
package compose.views

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import compose.components.Link

// Packed strings: chunks prefixed by their length, each chunk XOR-masked
private val decodedStrings: Array<String?> = run {
  val strings = Array<String?>(3) { "" }
  var count = 0
  val packed = ""
  val length = packed.length
  var chunkLength = 13
  var index = -1
  // Moves past the length char so the slice starts on data.
  while (true) {
    index++
    strings[count++] = decodeChars(54, toPaddedChars(packed.substring(index, minOf(index + chunkLength, packed.length))))
    index += chunkLength
    // The loop stops once the next read position reaches the end of the packed text.
    if (index >= length) {
      break
    }
    chunkLength = packed[index].code
  }
  strings
}

val KitchenSinkLambda14: @Composable RowScope.() -> Unit = {
  Link(
    decodedStrings[0]!!,
    url = decodedStrings[1]!!,
    external = true
  )
}

private fun toPaddedChars(s: String): CharArray {
  val chars = s.toCharArray()
  // A one-char slice is XORed with 0x29 before decoding; longer slices are left as they are.
  if (chars.size == 1) {
    chars[0] = (chars[0].code xor 0x29).toChar()
  }
  return chars
}

private fun decodeChars(key: Int, chars: CharArray): String {
  val length = chars.size
  var index = 0
  while (index < length) {
    val c = chars[index]
    val mask = when (index % 7) {
      0 -> 31
      1 -> 123
      2 -> 107
      3 -> 50
      4 -> 23
      5 -> 74
      else -> 41
    }
    chars[index] = (c.code xor (key xor mask)).toChar()
    index++
  }
  return String(chars).intern()
}
