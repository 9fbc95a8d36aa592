/*
 * Builds a 24 by 24 dp vector icon once and stores it: a slanted band near the top and a tapered
 * body below it with rounded lower corners. The vector name is entry 0 of a string table decoded
 * with seed 15 when the file's properties are initialised. Decoding reads a six-character first
 * chunk, then chunks whose length comes from a prefix character. It applies an extra xor to any
 * one-character chunk, then xors each character with the seed combined with a key cycling every
 * seven positions.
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
val Icon.Delete: ImageVector
  get() {
    // After the first call the stored vector is returned directly.
    if (_delete != null) {
      return _delete!!
    }
    // Name comes from the first decoded chunk; viewport equals the dp size.
    _delete = Builder(name = deleteStrings[0], defaultWidth = 24.0.dp, defaultHeight = 24.0.dp,
                        viewportWidth = 24.0f, viewportHeight = 24.0f).apply {
        path(fill = SolidColor(Color(0xFF19191C)), stroke = null, strokeLineWidth = 0.0f,
                 strokeLineCap = Butt, strokeLineJoin = Miter, strokeLineMiter = 4.0f,
                 pathFillType = NonZero) {
          // Band rising to the right: its top edge runs from (7.27, 5.31) to (15.13, 3.06) and its
          // bottom edge from (17.54, 5.38) back to (6.34, 8.58), with curved ends.
          moveTo(7.2706f, 5.3128f)
          lineTo(15.1333f, 3.0648f)
          lineTo(15.1343f, 3.0658f)
          curveTo(16.0536f, 2.8026f, 17.0039f, 3.3646f, 17.2579f, 4.3218f)
          lineTo(17.5392f, 5.3798f)
          lineTo(6.3413f, 8.5797f)
          lineTo(6.0629f, 7.5297f)
          curveTo(5.9402f, 7.0689f, 5.9985f, 6.5761f, 6.2251f, 6.1602f)
          curveTo(6.4517f, 5.7443f, 6.8279f, 5.4394f, 7.2706f, 5.3128f)
          close()
        }
        path(fill = SolidColor(Color(0xFF19191C)), stroke = null, strokeLineWidth = 0.0f,
                 strokeLineCap = Butt, strokeLineJoin = Miter, strokeLineMiter = 4.0f,
                 pathFillType = NonZero) {
          // Top edge at y 10 from x 6.48 to 18; the sides slope inward toward y 22, where curves
          // round both lower corners.
          moveTo(6.4795f, 9.9999f)
          horizontalLineTo(18.0f)
          lineTo(16.8556f, 20.7667f)
          curveTo(16.7428f, 21.5005f, 16.1208f, 22.0303f, 15.4079f, 21.9997f)
          horizontalLineTo(9.0716f)
          curveTo(8.3588f, 22.0303f, 7.7367f, 21.5005f, 7.6239f, 20.7667f)
          lineTo(6.4795f, 9.9999f)
          close()
        }
      }
        .build()
    return _delete!!
  }

/**
 * Null until first use, then holds the built vector.
 */
@Suppress("ObjectPropertyName") private var _delete: ImageVector? = null

/**
 * Seed 15 is combined with every positional key during decoding.
 */
private val deleteStrings: Array<String> =
  ("")
    .decodeToStrings(15)

// Splits the receiver into length-prefixed chunks and decodes each one with [seed].
private fun String.decodeToStrings(seed: Int): Array<String> {
  // Empty-string defaults keep the unchecked cast free of nulls; the input must split into at most
  // two chunks.
  val strings = Array<String?>(2) { "" }
  var index = 0
  var chunkLength = 6
  var offset = -1
  while (true) {
    // First pass moves -1 to 0; later passes step past the length prefix.
    offset++
    strings[index++] = xorWithKey(seed, flipSingleChar(substring(offset, minOf(offset + chunkLength, length))))
    offset += chunkLength
    if (offset >= length) {
      break
    }
    // Example: after a six-character first chunk, offset is 6. The code of character 6 sets the
    // next length, and reading resumes at 7.
    chunkLength = this[offset].code
  }
  @Suppress("UNCHECKED_CAST")
  return strings as Array<String>
}

// A one-character chunk gets an extra xor on its only character.
private fun flipSingleChar(chunk: String): CharArray {
  val chars = chunk.toCharArray()
  if (chars.size == 1) {
    // Extra xor with 5 for a one-character chunk, before the positional keys.
    chars[0] = (chars[0].code xor 5).toChar()
  }
  return chars
}

private fun xorWithKey(seed: Int, chars: CharArray): String {
  for (i in chars.indices) {
    val key = when (i % 7) {
      0 -> 88
      1 -> 55
      2 -> 117
      3 -> 71
      4 -> 51
      5 -> 44
      else -> 5
    }
    // At position 2 the mask is 15 xor 117 = 122.
    chars[i] = (chars[i].code xor (seed xor key)).toChar()
  }
  // Interned, so equal decoded names share one instance.
  return String(chars).intern()
}
