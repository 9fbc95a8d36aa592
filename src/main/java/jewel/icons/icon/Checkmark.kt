/*
 * Supplies the Checkmark icon as a 24×24 vector that is built on first read and cached in a
 * private variable. Its name is the second entry of a string table decoded once at file load.
 * Decoding reads a fixed 6-char first chunk and then length-prefixed chunks, and applies two XOR
 * passes: key 15 for every char, plus an extra 0x51 for one-character chunks.
 */
package jewel.icons.icon

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathFillType
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp

import jewel.icons.Icon

// Packed string table: the first chunk has a fixed length, every later chunk is prefixed by its length.
private val strings = run {
  val encoded = ""
  val count = encoded.length
  var i = 0
  var step = '\u0006'.code
  var start = -1

  // Each chunk fills the next slot, so the encoded text may hold at most two chunks before
  // decoded[i++] runs past the array.
  val decoded = Array(2) { "" }
  while (true) {
    // Steps past the previous chunk's length char, or from -1 to 0 on the first pass. The
    // substring below clamps its end with minOf, so a final chunk shorter than its stated length
    // is cut at the end of the text instead of throwing.
    start++
    val encrypted = decodeChars(encoded.substring(startIndex = start, endIndex = minOf(start + step, encoded.length)))
    val decrypted = decryptString(15, encrypted)
    decoded[i++] = decrypted
    start += step
    if (start >= count) break
    step = encoded[start].code
  }
  decoded
}

private fun decodeChars(s: String): CharArray {
  val chars = s.toCharArray()
  if (chars.size == 1) {
    chars[0] = (chars[0].code xor 0x51).toChar()
  }
  return chars
}

private fun decryptString(key: Int, chars: CharArray): String {
  for (index in chars.indices) {
    val mask = when (index % 7) {
      0 -> 62
      1 -> 3
      2 -> 75
      3 -> 67
      4 -> 68
      5 -> 36
      else -> 81
    }
    chars[index] = (chars[index].code xor (key xor mask)).toChar()
  }
  return String(chars).intern()
}

public val Icon.Checkmark: ImageVector
  get() {
    _checkmark?.let { return it }

    return ImageVector
      .Builder(
        name = strings[1],
        defaultWidth = 24.dp,
        defaultHeight = 24.dp,
        viewportWidth = 24f,
        viewportHeight = 24f,
      )
      .apply {
        path(
          fill = SolidColor(Color(0xFF19191C)),
          fillAlpha = 1.0f,
          stroke = null,
          strokeAlpha = 1.0f,
          strokeLineWidth = 0.0f,
          strokeLineCap = StrokeCap.Butt,
          strokeLineJoin = StrokeJoin.Miter,
          strokeLineMiter = 4.0f,
          pathFillType = PathFillType.EvenOdd,
          name = "",
        ) {
          // This is one closed polygon. A short arm runs down-left from (8.416, 20.414), and a
          // long arm runs up-right to (22.623, 6.207). Each arm is 2 units thick, since (2.293,
          // 14.291) to (3.707, 12.877) spans 1.414 on each axis.
          moveTo(8.416f, 20.414f)
          lineTo(2.293f, 14.291f)
          lineTo(3.707f, 12.877f)
          lineTo(8.416f, 17.586f)
          lineTo(21.209f, 4.793f)
          lineTo(22.623f, 6.207f)
          lineTo(8.416f, 20.414f)
          close()
        }
      }
      .build()
      .also { _checkmark = it }
  }

private var _checkmark: ImageVector? = null
