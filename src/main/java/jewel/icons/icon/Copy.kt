/*
 * Builds a 24 by 24 dp vector icon from two dark NonZero shapes and caches it in a private field.
 * The shapes are a 10 by 10 square at the upper right and an L-shaped band along its lower left.
 * The name is entry 0 of a string table decoded with seed 41 when the file's properties are
 * initialised. That decoding uses a four-character first chunk, length-prefixed later chunks and
 * its own key constants.
 */
package jewel.icons.icon

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathFillType.Companion.NonZero
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap.Companion.Butt
import androidx.compose.ui.graphics.StrokeJoin.Companion.Miter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.ImageVector.Builder
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp
import jewel.icons.Icon

@Suppress("UnusedReceiverParameter")
val Icon.Copy: ImageVector
  get() {
    // Once built, the stored vector is returned without rebuilding paths.
    if (_copy != null) {
      return _copy!!
    }
    // Index 0 of the decoded table names the vector.
    _copy = Builder(name = copyStrings[0], defaultWidth = 24.0.dp, defaultHeight = 24.0.dp,
                      viewportWidth = 24.0f, viewportHeight = 24.0f).apply {
        // Square from (9, 5) to (19, 15).
        path(fill = SolidColor(Color(0xFF19191C)), stroke = null, strokeLineWidth = 0.0f,
                 strokeLineCap = Butt, strokeLineJoin = Miter, strokeLineMiter = 4.0f,
                 pathFillType = NonZero) {
          moveTo(19.0f, 5.0f)
          horizontalLineTo(9.0f)
          verticalLineTo(15.0f)
          horizontalLineTo(19.0f)
          verticalLineTo(5.0f)
          close()
        }
        path(fill = SolidColor(Color(0xFF19191C)), stroke = null, strokeLineWidth = 0.0f,
                 strokeLineCap = Butt, strokeLineJoin = Miter, strokeLineMiter = 4.0f,
                 pathFillType = NonZero) {
          // Band two units wide: down the left from y 9 to 19, then along the bottom to x 15. It
          // stays two units clear of the square on both sides (x 7 vs 9, y 17 vs 15).
          moveTo(5.0f, 9.0f)
          horizontalLineTo(7.0f)
          verticalLineTo(17.0f)
          horizontalLineTo(15.0f)
          verticalLineTo(19.0f)
          horizontalLineTo(5.0f)
          verticalLineTo(9.0f)
          close()
        }
      }
        .build()
    return _copy!!
  }

/**
 * Null until the first getter call, then holds the built vector.
 */
@Suppress("ObjectPropertyName") private var _copy: ImageVector? = null

private val copyStrings: Array<String> = ("").decodeToStrings(41)

// Splits the receiver into length-prefixed chunks and decodes each one with [seed].
private fun String.decodeToStrings(seed: Int): Array<String> {
  // Two empty-string slots, so the cast returns no nulls; input must yield at most two chunks.
  val strings = Array<String?>(2) { "" }
  var index = 0
  // First chunk is four characters with no prefix; later lengths come from the character just
  // before each chunk.
  var chunkLength = 4
  var offset = -1
  while (true) {
    offset++
    strings[index++] = xorWithKey(seed, flipSingleChar(substring(offset, minOf(offset + chunkLength, length))))
    offset += chunkLength
    if (offset >= length) {
      break
    }
    // Read only while characters remain; the next pass starts one past this prefix character.
    chunkLength = this[offset].code
  }
  @Suppress("UNCHECKED_CAST")
  return strings as Array<String>
}

// A one-character chunk gets an extra xor on its only character.
private fun flipSingleChar(chunk: String): CharArray {
  val chars = chunk.toCharArray()
  if (chars.size == 1) {
    // Single-character chunks get 0x7b xored in before the positional keys.
    chars[0] = (chars[0].code xor 0x7b).toChar()
  }
  return chars
}

private fun xorWithKey(seed: Int, chars: CharArray): String {
  for (i in chars.indices) {
    val key = when (i % 7) {
      0 -> 82
      1 -> 27
      2 -> 14
      3 -> 44
      4 -> 89
      5 -> 117
      else -> 123
    }
    // At position 0 the mask is 41 xor 82 = 123.
    chars[i] = (chars[i].code xor (seed xor key)).toChar()
  }
  // Equal decoded names share one interned instance.
  return String(chars).intern()
}
