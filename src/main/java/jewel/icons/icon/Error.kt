/*
 * Builds the error icon once on first read of Icon.Error and caches it in _error. The icon is a
 * filled circle with an X-shaped hole, and its name is entry 1 of a string table decoded at file
 * load.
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
 * Stays null until the first read, then holds the single built vector.
 */
private var _error: ImageVector? = null

// Encoded string table, decoded once when the file is loaded.
private val strings: Array<String> = arrayOf(
  "H9eHfحcB*٣Ѭw6؇<,;huرfa", 
  "?h;i(guh5$:Goَ.؀肌m9",
).map { decodeString(92, decodeChars(it)) }.toTypedArray()

/**
 * @return An [ImageVector] for Jewel Icons, built once and cached.
 */
public val Icon.Error: ImageVector
  get() {
    if (_error != null) {
      return _error!!
    }
    _error = ImageVector.Builder(
          name = strings[1],
          defaultWidth = Dp(24f),
          defaultHeight = Dp(24f),
          viewportWidth = 24f,
          viewportHeight = 24f,
        )
        .apply {
          // EvenOdd fill leaves the inner X contour unfilled, because it lies inside the circle
          // and is crossed twice; this cuts the hole.
          path(
            fill = SolidColor(Color(0xFF19191C)),
            stroke = null,
            strokeLineWidth = 0f,
            strokeLineCap = StrokeCap.Butt,
            strokeLineJoin = StrokeJoin.Miter,
            strokeLineMiter = 4f,
            pathFillType = PathFillType.EvenOdd,
          ) {
            // Circle centred at (12, 12) with radius 9; the offset 4.9706 is about 9 × 0.5523.
            moveTo(12f, 21f)
            curveTo(16.9706f, 21f, 21f, 16.9706f, 21f, 12f)
            curveTo(21f, 7.0294f, 16.9706f, 3f, 12f, 3f)
            curveTo(7.0294f, 3f, 3f, 7.0294f, 3f, 12f)
            curveTo(3f, 16.9706f, 7.0294f, 21f, 12f, 21f)
            close()
            // Traces the X outline in twelve straight segments. Each arm end steps 1.414 in both x
            // and y, which gives an arm width of about 1.414 × √2 ≈ 2.
            moveTo(15.351f, 7.235f)
            lineTo(16.765f, 8.649f)
            lineTo(13.414f, 12f)
            lineTo(16.703f, 15.288f)
            lineTo(15.288f, 16.703f)
            lineTo(12f, 13.414f)
            lineTo(8.743f, 16.671f)
            lineTo(7.329f, 15.257f)
            lineTo(10.586f, 12f)
            lineTo(7.221f, 8.635f)
            lineTo(8.635f, 7.222f)
            lineTo(12f, 10.585f)
            lineTo(15.351f, 7.235f)
            close()
          }
        }
        .build()
    // Non-null here because _error was just assigned.
    return _error!!
  }

private fun decodeChars(s: String): CharArray {
  val chars = s.toCharArray()
  // Only a one-character string is changed, by XOR with 7.
  if (chars.size < 2) {
    val key: Char = chars[0]
    val ek = key.code xor 7
    chars[0] = ek.toChar()
  }
  return chars
}

/**
 * Each character is XORed with key xor a mask that repeats every 7 indices. With key 92, index 0
 * gives 92 xor 26 = 70 and index 6 gives 92 xor 7 = 91.
 */
private fun decodeString(key: Int, chars: CharArray): String {
  for (index in chars.indices) {
    val char = chars[index]
    val mask = when (index % 7) {
      0 -> 26
      1 -> 32
      2 -> 65
      3 -> 87
      4 -> 27
      5 -> 80
      else -> 7
    }
    val ek = key xor mask
    chars[index] = char.code.xor(ek).toChar()
  }
  return String(chars).intern()
}
