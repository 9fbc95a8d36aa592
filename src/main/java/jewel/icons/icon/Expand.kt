/*
 * Builds a right-pointing chevron on first read of Icon.Expand, caches it in _expand, and takes
 * its name from entry 1 of a string table decoded at file load.
 */
package jewel.icons.icon

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathFillType
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.Dp
import jewel.icons.Icon

/**
 * Null until the first read, then reused by every later read.
 */
private var _expand: ImageVector? = null

// Encoded string table, decoded once when the file is loaded.
private val strings: Array<String> = arrayOf(
  "闹)蹣StHeH:Cإ綵 σ", 
  "Dd\u009BT?Ά(ժ\u008D7>;'<ls4",
).map { decodeString(83, decodeChars(it)) }.toTypedArray()

/**
 * @return An [ImageVector] for Jewel Icons, built once and cached.
 */
public val Icon.Expand: ImageVector
  get() {
    if (_expand != null) {
      return _expand!!
    }
    _expand = ImageVector.Builder(
          name = strings[1],
          defaultWidth = Dp(24f),
          defaultHeight = Dp(24f),
          viewportWidth = 24f,
          viewportHeight = 24f,
        )
        .apply {
          // A transparent fill with a 2-unit stroke draws only the outline. The path is never
          // closed, so the two segments stay a chevron instead of becoming a triangle.
          path(
            fill = SolidColor(Color(0x00000000)),
            stroke = SolidColor(Color(0xFF19191C)),
            strokeLineWidth = 2f,
            strokeLineCap = StrokeCap.Butt,
            strokeLineJoin = StrokeJoin.Miter,
            strokeLineMiter = 4f,
            pathFillType = PathFillType.NonZero,
          ) {
            // Runs from (9, 19) to the tip (16, 12) and back to (9, 5). Each leg moves 7 in x and
            // 7 in y, so each meets the vertical at 45 degrees.
            moveTo(9f, 19f)
            lineTo(16f, 12f)
            lineTo(9f, 5f)
          }
        }
        .build()
    return _expand!!
  }

/**
 * Only a one-character string is changed, by XOR with 127.
 */
private fun decodeChars(s: String): CharArray {
  val chars = s.toCharArray()
  if (chars.size < 2) {
    val key: Char = chars[0]
    val ek = key.code xor 127
    chars[0] = ek.toChar()
  }
  return chars
}

/**
 * With key 83, index 0 XORs each character with 83 xor 100 = 55 and index 6 with 83 xor 127 = 44.
 * The mask cycle then restarts at index 7.
 */
private fun decodeString(key: Int, chars: CharArray): String {
  for (index in chars.indices) {
    val char = chars[index]
    val mask = when (index % 7) {
      0 -> 100
      1 -> 27
      2 -> 21
      3 -> 45
      4 -> 68
      5 -> 67
      else -> 127
    }
    val ek = key xor mask
    chars[index] = char.code.xor(ek).toChar()
  }
  return String(chars).intern()
}
