/*
 * Builds a 24 by 24 dp vector icon on the first read of Icon.Link and keeps it in a file-private
 * variable for later reads. The icon's name is the second entry of strings, which is filled at
 * file initialization by the same chunk loop, unpackChars and decryptString steps, with this
 * file's own constants. Two filled paths, each a rounded bar with a hooked end, are placed
 * diagonally so that they overlap.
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

/**
 * Null until the first read of Link. No lock guards it, so concurrent first reads may each build a
 * vector.
 */
private var _link: ImageVector? = null

val Icon.Link: ImageVector
  get() {
    // The !! is needed because a mutable top-level var cannot be smart-cast.
    if (_link != null) return _link!!
    _link =
      ImageVector.Builder(
          name = strings[1],
          defaultWidth = 24.0.dp,
          defaultHeight = 24.0.dp,
          viewportWidth = 24f,
          viewportHeight = 24f,
        )
        .apply {
          // Upper-right piece: a rounded hook from (18,4) around to (21.2,11.7). A diagonal band
          // then runs down-left to about (10.3,9.8), and its two parallel edges are offset by 1.4
          // in both x and y.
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
          ) {
            moveTo(17.9988f, 4.0f)
            curveTo(19.1988f, 4.0f, 20.2988f, 4.5f, 21.1988f, 5.3f)
            curveTo(22.0988f, 6.2f, 22.4988f, 7.3f, 22.4988f, 8.5f)
            curveTo(22.4988f, 9.7f, 22.0988f, 10.8f, 21.1988f, 11.7f)
            lineTo(16.6988f, 16.2f)
            lineTo(15.2988f, 14.8f)
            lineTo(19.7988f, 10.3f)
            curveTo(20.7988f, 9.3f, 20.7988f, 7.7f, 19.7988f, 6.7f)
            curveTo(18.7988f, 5.7f, 17.1988f, 5.7f, 16.1988f, 6.7f)
            lineTo(11.6988f, 11.2f)
            lineTo(10.2988f, 9.8f)
            lineTo(14.7988f, 5.3f)
            curveTo(15.5988f, 4.5f, 16.7988f, 4.0f, 17.9988f, 4.0f)
            close()
          }
          // Lower-left piece, matching the first: a rounded hook around (3.3 to 8.3, 11.8 to 19.5)
          // with the same 1.4 diagonal band width.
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
          ) {
            moveTo(4.6992f, 16.7998f)
            curveTo(5.6992f, 17.7998f, 7.2992f, 17.7998f, 8.2992f, 16.7998f)
            lineTo(12.7992f, 12.2998f)
            lineTo(14.1992f, 13.6998f)
            lineTo(9.6992f, 18.1998f)
            curveTo(8.7992f, 19.0998f, 7.6992f, 19.4998f, 6.4992f, 19.4998f)
            curveTo(5.2992f, 19.4998f, 4.1992f, 19.0998f, 3.2992f, 18.1998f)
            curveTo(1.4992f, 16.3998f, 1.4992f, 13.5998f, 3.2992f, 11.7998f)
            lineTo(7.7992f, 7.2998f)
            lineTo(9.1992f, 8.6998f)
            lineTo(4.6992f, 13.1998f)
            curveTo(3.6992f, 14.1998f, 3.6992f, 15.7998f, 4.6992f, 16.7998f)
            close()
          }
        }
        .build()

    return _link!!
  }

// The first chunk is six chars long; each later chunk is preceded by a char holding its length.
@Suppress("UNCHECKED_CAST")
private val strings: Array<String> =
  run {
    // Same chunk walk as the IssueTracker file: skip each length char, read that many chars, and
    // stop once offset passes the end of raw.
    val raw = ""
    // Two slots, so a third chunk would overflow the array.
    val result = Array<String?>(2) { "" }
    var count = 0
    var chunkLength = 6
    var offset = -1
    while (true) {
      offset++
      result[count++] = decryptString(34, unpackChars(raw.substring(offset, minOf(offset + chunkLength, raw.length))))
      offset += chunkLength
      if (offset >= raw.length) break
      chunkLength = raw[offset].code
    }
    result as Array<String>
  }

private fun unpackChars(chunk: String): CharArray {
  val chars = chunk.toCharArray()
  // Only single-char chunks are XORed with the fixed value; all other chunks pass through
  // unchanged.
  if (chars.size == 1) {
    chars[0] = (chars[0].code xor 0x44).toChar()
  }
  return chars
}

/**
 * The per-position key repeats with period 7 and is XORed together with byte before being applied
 * to each char. The result is interned.
 */
private fun decryptString(byte: Int, chars: CharArray): String {
  for (index in chars.indices) {
    chars[index] =
      chars[index]
        .code
        .xor(
          byte.xor(
            when (index % 7) {
              0 -> 92
              1 -> 44
              2 -> 76
              3 -> 48
              4 -> 112
              5 -> 42
              else -> 68
            }
          )
        )
        .toChar()
  }
  return String(chars).intern()
}
