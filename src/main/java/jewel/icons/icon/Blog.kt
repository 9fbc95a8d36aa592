/*
 * Supplies the Blog icon as a lazily built 24×24 vector. The first read of the property takes its
 * name from a packed string table, draws three filled shapes, and caches the result in a private
 * variable that later reads return. The table is built once at file load. It splits the encoded
 * text into length-prefixed chunks, applies an extra XOR in decodeChars to one-character chunks,
 * and then applies a position-keyed XOR in decryptString.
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
  // The first chunk has no length prefix, so this fixed 4 is its length. After it, the char at
  // index 4 gives the next chunk's length, and that chunk starts at index 5.
  var step = '\u0004'.code
  var start = -1

  val decoded = Array(2) { "" }
  while (true) {
    start++
    val encrypted = decodeChars(encoded.substring(startIndex = start, endIndex = minOf(start + step, encoded.length)))
    val decrypted = decryptString(79, encrypted)
    decoded[i++] = decrypted
    // Moves start onto the next chunk's length char. The start++ at the top of the loop then steps
    // past it.
    start += step
    if (start >= count) break
    step = encoded[start].code
  }
  decoded
}

private fun decodeChars(s: String): CharArray {
  val chars = s.toCharArray()
  if (chars.size == 1) {
    // Only one-character chunks get this extra XOR with 0x7c. Longer chunks go to decryptString
    // unchanged.
    chars[0] = (chars[0].code xor 0x7c).toChar()
  }
  return chars
}

private fun decryptString(key: Int, chars: CharArray): String {
  for (index in chars.indices) {
    val mask = when (index % 7) {
      0 -> 29
      1 -> 42
      2 -> 53
      3 -> 2
      4 -> 93
      5 -> 59
      else -> 124
    }
    // The mask repeats every 7 chars and is combined with the key, so index 0 is XORed with 79 xor
    // 29 = 82, and index 7 is again XORed with 82.
    chars[index] = (chars[index].code xor (key xor mask)).toChar()
  }
  return String(chars).intern()
}

public val Icon.Blog: ImageVector
  get() {
    // Returns the vector stored by .also at the end, so the paths are built only on the first
    // read.
    _blog?.let { return it }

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
          pathFillType = PathFillType.NonZero,
          name = "",
        ) {
          moveTo(4.1f, 4.0f)
          verticalLineTo(6.2f)
          curveTo(11.6f, 6.8f, 17.5f, 12.7f, 18.3f, 20.1f)
          horizontalLineTo(20.5f)
          curveTo(19.7f, 11.5f, 12.8f, 4.6f, 4.1f, 4.0f)
          close()
        }
        path(
          fill = SolidColor(Color(0xFF19191C)),
          fillAlpha = 1.0f,
          stroke = null,
          strokeAlpha = 1.0f,
          strokeLineWidth = 0.0f,
          strokeLineCap = StrokeCap.Butt,
          strokeLineJoin = StrokeJoin.Miter,
          strokeLineMiter = 4.0f,
          pathFillType = PathFillType.NonZero,
          name = "",
        ) {
          moveTo(4.1f, 10.0f)
          verticalLineTo(12.2f)
          curveTo(8.3f, 12.7f, 11.6f, 16.0f, 12.3f, 20.1f)
          horizontalLineTo(14.5f)
          curveTo(13.8f, 14.8f, 9.5f, 10.5f, 4.1f, 10.0f)
          close()
        }
        path(
          fill = SolidColor(Color(0xFF19191C)),
          fillAlpha = 1.0f,
          stroke = null,
          strokeAlpha = 1.0f,
          strokeLineWidth = 0.0f,
          strokeLineCap = StrokeCap.Butt,
          strokeLineJoin = StrokeJoin.Miter,
          strokeLineMiter = 4.0f,
          pathFillType = PathFillType.NonZero,
          name = "",
        ) {
          // These four curves trace a circle of radius 2.2 around (5.7, 18.7), below the two
          // curved bands drawn before it.
          moveTo(3.5f, 18.7f)
          curveTo(3.5f, 17.5f, 4.5f, 16.5f, 5.7f, 16.5f)
          curveTo(6.9f, 16.5f, 7.9f, 17.5f, 7.9f, 18.7f)
          curveTo(7.9f, 19.9f, 6.9f, 20.9f, 5.7f, 20.9f)
          curveTo(4.5f, 20.9f, 3.5f, 19.9f, 3.5f, 18.7f)
          close()
        }
      }
      .build()
      .also { _blog = it }
  }

private var _blog: ImageVector? = null
