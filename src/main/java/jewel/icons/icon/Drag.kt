/*
 * Builds the six-dot drag icon as a 24 by 24 vector the first time Icon.Drag is read. It stores
 * the result in _drag so every later read returns the same ImageVector without rebuilding it. The
 * builder's name comes from a string table that is decoded once when the file loads, by
 * decodeChars followed by decodeString, and only entry 0 of that table is used.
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
 * Null until the getter first runs; after that it holds the built vector that every later read
 * returns.
 */
private var _drag: ImageVector? = null

// Encoded string table, decoded once when the file is loaded.
private val strings: Array<String> = arrayOf(
  "(Lなحゴfa;*gu", 
  "4؛Ho8eؤ",
).map { decodeString(112, decodeChars(it)) }.toTypedArray()

/**
 * @return An [ImageVector] for Jewel Icons, built once and cached.
 */
public val Icon.Drag: ImageVector
  get() {
    // On a cache hit the getter returns at once, so the builder below runs only while nothing has
    // been stored.
    if (_drag != null) {
      return _drag!!
    }
    // The viewport matches the default size (24 by 24), so one path unit is one dp at default
    // size.
    _drag = ImageVector.Builder(
          name = strings[0],
          defaultWidth = Dp(24f),
          defaultHeight = Dp(24f),
          viewportWidth = 24f,
          viewportHeight = 24f,
        )
        .apply {
          // Each of the six paths draws a circle of radius 2 from four cubic curves. The control
          // offset of 1.1046 is about 2 × 0.5523, the usual factor for approximating a quarter
          // circle with a cubic curve.
          path(
            fill = SolidColor(Color(0xFF19191C)),
            stroke = null,
            strokeLineWidth = 0f,
            strokeLineCap = StrokeCap.Butt,
            strokeLineJoin = StrokeJoin.Miter,
            strokeLineMiter = 4f,
            pathFillType = PathFillType.NonZero,
          ) {
            // Starts at the bottom point (8.5, 7) of the dot centred at (8.5, 5), since 5 + 2 = 7.
            moveTo(8.5f, 7f)
            curveTo(9.6046f, 7f, 10.5f, 6.1046f, 10.5f, 5f)
            curveTo(10.5f, 3.8954f, 9.6046f, 3f, 8.5f, 3f)
            curveTo(7.3954f, 3f, 6.5f, 3.8954f, 6.5f, 5f)
            curveTo(6.5f, 6.1046f, 7.3954f, 7f, 8.5f, 7f)
            close()
          }
          // The left column's second dot is centred at (8.5, 12), 7 units below the first. The
          // third, at y = 19, keeps the same spacing.
          path(
            fill = SolidColor(Color(0xFF19191C)),
            stroke = null,
            strokeLineWidth = 0f,
            strokeLineCap = StrokeCap.Butt,
            strokeLineJoin = StrokeJoin.Miter,
            strokeLineMiter = 4f,
            pathFillType = PathFillType.NonZero,
          ) {
            moveTo(8.5f, 14f)
            curveTo(9.6046f, 14f, 10.5f, 13.1046f, 10.5f, 12f)
            curveTo(10.5f, 10.8954f, 9.6046f, 10f, 8.5f, 10f)
            curveTo(7.3954f, 10f, 6.5f, 10.8954f, 6.5f, 12f)
            curveTo(6.5f, 13.1046f, 7.3954f, 14f, 8.5f, 14f)
            close()
          }
          path(
            fill = SolidColor(Color(0xFF19191C)),
            stroke = null,
            strokeLineWidth = 0f,
            strokeLineCap = StrokeCap.Butt,
            strokeLineJoin = StrokeJoin.Miter,
            strokeLineMiter = 4f,
            pathFillType = PathFillType.NonZero,
          ) {
            moveTo(8.5f, 21f)
            curveTo(9.6046f, 21f, 10.5f, 20.1046f, 10.5f, 19f)
            curveTo(10.5f, 17.8954f, 9.6046f, 17f, 8.5f, 17f)
            curveTo(7.3954f, 17f, 6.5f, 17.8954f, 6.5f, 19f)
            curveTo(6.5f, 20.1046f, 7.3954f, 21f, 8.5f, 21f)
            close()
          }
          // The right column repeats the left one shifted 7 units right, with centres at x = 15.5
          // and the same rows 5, 12 and 19.
          path(
            fill = SolidColor(Color(0xFF19191C)),
            stroke = null,
            strokeLineWidth = 0f,
            strokeLineCap = StrokeCap.Butt,
            strokeLineJoin = StrokeJoin.Miter,
            strokeLineMiter = 4f,
            pathFillType = PathFillType.NonZero,
          ) {
            moveTo(15.5f, 7f)
            curveTo(16.6046f, 7f, 17.5f, 6.1046f, 17.5f, 5f)
            curveTo(17.5f, 3.8954f, 16.6046f, 3f, 15.5f, 3f)
            curveTo(14.3954f, 3f, 13.5f, 3.8954f, 13.5f, 5f)
            curveTo(13.5f, 6.1046f, 14.3954f, 7f, 15.5f, 7f)
            close()
          }
          path(
            fill = SolidColor(Color(0xFF19191C)),
            stroke = null,
            strokeLineWidth = 0f,
            strokeLineCap = StrokeCap.Butt,
            strokeLineJoin = StrokeJoin.Miter,
            strokeLineMiter = 4f,
            pathFillType = PathFillType.NonZero,
          ) {
            moveTo(15.5f, 14f)
            curveTo(16.6046f, 14f, 17.5f, 13.1046f, 17.5f, 12f)
            curveTo(17.5f, 10.8954f, 16.6046f, 10f, 15.5f, 10f)
            curveTo(14.3954f, 10f, 13.5f, 10.8954f, 13.5f, 12f)
            curveTo(13.5f, 13.1046f, 14.3954f, 14f, 15.5f, 14f)
            close()
          }
          path(
            fill = SolidColor(Color(0xFF19191C)),
            stroke = null,
            strokeLineWidth = 0f,
            strokeLineCap = StrokeCap.Butt,
            strokeLineJoin = StrokeJoin.Miter,
            strokeLineMiter = 4f,
            pathFillType = PathFillType.NonZero,
          ) {
            moveTo(15.5f, 21f)
            curveTo(16.6046f, 21f, 17.5f, 20.1046f, 17.5f, 19f)
            curveTo(17.5f, 17.8954f, 16.6046f, 17f, 15.5f, 17f)
            curveTo(14.3954f, 17f, 13.5f, 17.8954f, 13.5f, 19f)
            curveTo(13.5f, 20.1046f, 14.3954f, 21f, 15.5f, 21f)
            close()
          }
        }
        .build()
    // The non-null assertion holds because _drag was assigned just above.
    return _drag!!
  }

/**
 * Returns the characters unchanged unless the string has exactly one character; in that case the
 * character is XORed with 112.
 */
private fun decodeChars(s: String): CharArray {
  val chars = s.toCharArray()
  if (chars.size < 2) {
    val key: Char = chars[0]
    val ek = key.code xor 112
    chars[0] = ek.toChar()
  }
  return chars
}

/**
 * XORs each character with key xor mask. The mask repeats every 7 indices. With key 112, index 0
 * gives 112 xor 117 = 5. Index 6 gives 112 xor 112 = 0, so characters at indices 6, 13 and so on
 * are left unchanged.
 */
private fun decodeString(key: Int, chars: CharArray): String {
  for (index in chars.indices) {
    val char = chars[index]
    val mask = when (index % 7) {
      0 -> 117
      1 -> 42
      2 -> 118
      3 -> 97
      4 -> 103
      5 -> 42
      else -> 112
    }
    // XOR is its own inverse, so applying the same key and mask a second time would restore the
    // input character.
    val ek = key xor mask
    chars[index] = char.code.xor(ek).toChar()
  }
  // intern() returns the JVM's pooled instance, so equal decoded strings share one object.
  return String(chars).intern()
}
