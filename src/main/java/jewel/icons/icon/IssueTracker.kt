/*
 * Builds a 24 by 24 dp vector icon on the first read of the Icon.IssueTracker extension property
 * and caches it in a file-private variable, so later reads return that same ImageVector. The
 * icon's name comes from the strings array. That array is filled when the file's properties are
 * initialized, by slicing a packed source string into chunks and passing each chunk through
 * unpackChars and then decryptString. All five paths share one solid fill, no stroke and the
 * NonZero fill rule; together they form one symmetric figure.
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
 * Holds null until the first read of IssueTracker. No lock guards it, so two first reads running
 * at once can each build a vector, and the last assignment is the one kept.
 */
private var _issueTracker: ImageVector? = null

val Icon.IssueTracker: ImageVector
  get() {
    // The !! is needed because Kotlin cannot smart-cast a mutable top-level var after a null
    // check.
    if (_issueTracker != null) return _issueTracker!!
    // Reads strings[1], the second decoded entry. Both properties sit in this file's class, so
    // strings is initialized before this getter can run.
    _issueTracker =
      ImageVector.Builder(
          name = strings[1],
          defaultWidth = 24.0.dp,
          defaultHeight = 24.0.dp,
          viewportWidth = 24f,
          viewportHeight = 24f,
        )
        .apply {
          // Top-left piece: it runs from (8,4) left to x=5, down to y=6, and right to x=10, then
          // curves back to (8,4) to round the inner corner.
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
            moveTo(8.0f, 4.0f)
            horizontalLineTo(5.0f)
            verticalLineTo(6.0f)
            horizontalLineTo(10.0f)
            curveTo(10.0f, 4.8954f, 9.1046f, 4.0f, 8.0f, 4.0f)
            close()
          }
          // Mirror of the previous piece across x=12, spanning x 14 to 19 on the same rows 4 to 6.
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
            moveTo(19.0f, 4.0f)
            horizontalLineTo(16.0f)
            curveTo(14.8954f, 4.0f, 14.0f, 4.8954f, 14.0f, 6.0f)
            horizontalLineTo(19.0f)
            verticalLineTo(4.0f)
            close()
          }
          // Bottom-left piece, 2 units wide (x 4 to 6) and running from y=16 to the bottom edge at
          // y=22, with its top-left corner rounded.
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
            moveTo(4.0f, 22.0f)
            verticalLineTo(18.0f)
            curveTo(4.0f, 16.8954f, 4.8954f, 16.0f, 6.0f, 16.0f)
            verticalLineTo(22.0f)
            horizontalLineTo(4.0f)
            close()
          }
          // Bottom-right piece, the mirror of the last one, at x 18 to 20.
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
            moveTo(18.0f, 16.0f)
            verticalLineTo(22.0f)
            horizontalLineTo(20.0f)
            verticalLineTo(18.0f)
            curveTo(20.0f, 16.8954f, 19.1046f, 16.0f, 18.0f, 16.0f)
            close()
          }
          // Main body: a curved top from (12,6) to about (16.6,9), side bars out to x=4 and x=20
          // between y 9 and 11, and sides down to y=15. The bottom is a half circle of radius 5
          // (17 minus 12) centred at (12,15). Its control offset of 2.7614 is 5 times 0.5523, the
          // usual factor for drawing a quarter circle with a cubic curve.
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
            moveTo(11.9995f, 5.9998f)
            curveTo(13.9855f, 5.9998f, 15.7821f, 7.1783f, 16.573f, 9.0f)
            horizontalLineTo(20.0f)
            verticalLineTo(11.0f)
            horizontalLineTo(17.0f)
            verticalLineTo(15.0f)
            curveTo(17.0f, 17.7614f, 14.7614f, 20.0f, 12.0f, 20.0f)
            curveTo(9.2386f, 20.0f, 7.0f, 17.7614f, 7.0f, 15.0f)
            verticalLineTo(11.0f)
            horizontalLineTo(4.0f)
            verticalLineTo(9.0f)
            horizontalLineTo(7.426f)
            curveTo(8.217f, 7.1783f, 10.0135f, 5.9998f, 11.9995f, 5.9998f)
            close()
          }
        }
        .build()

    return _issueTracker!!
  }

// The first chunk is six chars long; each later chunk is preceded by a char holding its length.
@Suppress("UNCHECKED_CAST")
private val strings: Array<String> =
  run {
    // Because offset starts at -1, the first increment lands on 0. Each pass reads chunkLength
    // chars from offset, and minOf keeps the last slice inside raw. Offset then steps onto the
    // next length char, which the next pass skips. Example: a first chunk covers indices 0 to 5,
    // offset becomes 6, and raw[6] sets the next length.
    val raw = ""
    // Has room for exactly two entries, so a source that yields a third chunk would throw
    // ArrayIndexOutOfBoundsException.
    val result = Array<String?>(2) { "" }
    var count = 0
    var chunkLength = 6
    var offset = -1
    while (true) {
      offset++
      result[count++] = decryptString(86, unpackChars(raw.substring(offset, minOf(offset + chunkLength, raw.length))))
      offset += chunkLength
      if (offset >= raw.length) break
      chunkLength = raw[offset].code
    }
    // The unchecked cast holds because every slot starts as a non-null string.
    result as Array<String>
  }

/**
 * Only a chunk of exactly one char gets the extra XOR with a fixed value. Longer chunks are
 * returned unchanged.
 */
private fun unpackChars(chunk: String): CharArray {
  val chars = chunk.toCharArray()
  if (chars.size == 1) {
    chars[0] = (chars[0].code xor 0x1b).toChar()
  }
  return chars
}

/**
 * XORs each char with byte combined with a key that repeats every 7 positions (index % 7). XOR
 * undoes itself, so the same key sequence both encodes and decodes. intern returns the pooled
 * instance of the result.
 */
private fun decryptString(byte: Int, chars: CharArray): String {
  for (index in chars.indices) {
    chars[index] =
      chars[index]
        .code
        .xor(
          byte.xor(
            when (index % 7) {
              0 -> 30
              1 -> 33
              2 -> 22
              3 -> 91
              4 -> 1
              5 -> 16
              else -> 27
            }
          )
        )
        .toChar()
  }
  return String(chars).intern()
}
