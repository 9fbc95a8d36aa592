/*
 * Supplies the Clear icon, an X drawn as one even-odd filled polygon on a 24×24 viewport, built on
 * first read and cached in a private variable. Its name is the first entry of a string table
 * decoded at file load. Decoding starts with a fixed 5-char chunk followed by length-prefixed
 * chunks, XORs every char with key 127, and adds an extra 0x69 XOR to one-character chunks.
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
  var step = '\u0005'.code
  var start = -1

  val decoded = Array(2) { "" }
  while (true) {
    start++
    val encrypted = decodeChars(encoded.substring(startIndex = start, endIndex = minOf(start + step, encoded.length)))
    val decrypted = decryptString(127, encrypted)
    decoded[i++] = decrypted
    start += step
    // Stops once start, which now points where the next length char would be, reaches the end of
    // the text.
    if (start >= count) break
    step = encoded[start].code
  }
  decoded
}

private fun decodeChars(s: String): CharArray {
  val chars = s.toCharArray()
  if (chars.size == 1) {
    chars[0] = (chars[0].code xor 0x69).toChar()
  }
  return chars
}

private fun decryptString(key: Int, chars: CharArray): String {
  for (index in chars.indices) {
    val mask = when (index % 7) {
      0 -> 60
      1 -> 89
      2 -> 81
      3 -> 110
      4 -> 91
      5 -> 22
      else -> 105
    }
    chars[index] = (chars[index].code xor (key xor mask)).toChar()
  }
  // intern returns the canonical String instance, so equal decoded names share one object.
  return String(chars).intern()
}

public val Icon.Clear: ImageVector
  get() {
    // Later reads return the vector that .also stored after build, so the twelve segments below
    // are laid out only once.
    _clear?.let { return it }

    return ImageVector
      .Builder(
        name = strings[0],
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
          // Twelve line segments outline both diagonals, each 2 units wide. The inner corners,
          // such as (12, 10.586), sit 1.414 units from the centre at (12, 12).
          moveTo(19.707f, 5.707f)
          lineTo(18.293f, 4.293f)
          lineTo(12.0f, 10.586f)
          lineTo(5.707f, 4.293f)
          lineTo(4.293f, 5.707f)
          lineTo(10.586f, 12.0f)
          lineTo(4.293f, 18.293f)
          lineTo(5.707f, 19.707f)
          lineTo(12.0f, 13.414f)
          lineTo(18.293f, 19.707f)
          lineTo(19.707f, 18.293f)
          lineTo(13.414f, 12.0f)
          lineTo(19.707f, 5.707f)
          close()
        }
      }
      .build()
      .also { _clear = it }
  }

private var _clear: ImageVector? = null
