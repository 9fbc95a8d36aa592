/*
 * Builds a 24 by 24 dp vector icon and caches it in a private field: a dark ring, plus a small
 * square with a hooked stroke above it. The getter names the vector from a private string table.
 * That table is produced when the file's properties are initialised, by splitting a literal into
 * chunks and decoding each chunk. Decoding applies an extra xor to any one-character chunk, then
 * xors every character with the seed combined with a key that cycles every seven positions.
 */
package jewel.icons.icon

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathFillType.Companion.EvenOdd
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap.Companion.Butt
import androidx.compose.ui.graphics.StrokeJoin.Companion.Miter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.ImageVector.Builder
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp
import jewel.icons.Icon

@Suppress("UnusedReceiverParameter")
val Icon.ContextHelp: ImageVector
  get() {
    // Every call after the first returns the stored vector instead of building the paths again.
    if (_contextHelp != null) {
      return _contextHelp!!
    }
    // The name comes from index 1, the second decoded chunk; the viewport matches the 24 dp size,
    // so one path unit is one dp.
    _contextHelp =
      Builder(name = contextHelpStrings[1], defaultWidth = 24.0.dp, defaultHeight = 24.0.dp,
                viewportWidth = 24.0f, viewportHeight = 24.0f).apply {
        // Four curves around (12, 12) trace an outer circle of radius 10; with EvenOdd fill, the
        // inner circle drawn next cuts a hole, leaving a ring.
        path(fill = SolidColor(Color(0xFF19191C)), stroke = null, strokeLineWidth = 0.0f,
                 strokeLineCap = Butt, strokeLineJoin = Miter, strokeLineMiter = 4.0f,
                 pathFillType = EvenOdd) {
          moveTo(22.0f, 12.0f)
          curveTo(22.0f, 17.5228f, 17.5228f, 22.0f, 12.0f, 22.0f)
          curveTo(6.4771f, 22.0f, 2.0f, 17.5228f, 2.0f, 12.0f)
          curveTo(2.0f, 6.4771f, 6.4771f, 2.0f, 12.0f, 2.0f)
          curveTo(17.5228f, 2.0f, 22.0f, 6.4771f, 22.0f, 12.0f)
          close()
          // Inner radius is 20.5719 - 12 = 8.5719, so the ring is about 1.43 units thick.
          moveTo(20.5719f, 12.0f)
          curveTo(20.5719f, 16.7339f, 16.7343f, 20.5714f, 12.0005f, 20.5714f)
          curveTo(7.2666f, 20.5714f, 3.429f, 16.7339f, 3.429f, 12.0f)
          curveTo(3.429f, 7.2661f, 7.2666f, 3.4286f, 12.0005f, 3.4286f)
          curveTo(16.7343f, 3.4286f, 20.5719f, 7.2661f, 20.5719f, 12.0f)
          close()
        }
        path(fill = SolidColor(Color(0xFF19191C)), stroke = null, strokeLineWidth = 0.0f,
                 strokeLineCap = Butt, strokeLineJoin = Miter, strokeLineMiter = 4.0f,
                 pathFillType = EvenOdd) {
          // Square from x 11.286 to 13.1908 and y 15.8095 to 17.7143, about 1.9 units a side.
          moveTo(11.286f, 17.7143f)
          horizontalLineTo(13.1908f)
          verticalLineTo(15.8095f)
          horizontalLineTo(11.286f)
          verticalLineTo(17.7143f)
          close()
          // Hook starts at the top of an arc centred near (12.24, 10.1) and curves down into a
          // stem ending at y 14.8571, just above the square.
          moveTo(12.2382f, 6.2857f)
          curveTo(10.1335f, 6.2857f, 8.4287f, 7.9905f, 8.4287f, 10.0952f)
          horizontalLineTo(10.3335f)
          curveTo(10.3335f, 9.0476f, 11.1906f, 8.1905f, 12.2382f, 8.1905f)
          curveTo(13.2859f, 8.1905f, 14.143f, 9.0476f, 14.143f, 10.0952f)
          curveTo(14.143f, 12.0f, 11.2859f, 11.7619f, 11.2859f, 14.8571f)
          horizontalLineTo(13.1906f)
          curveTo(13.1906f, 12.7143f, 16.0478f, 12.4762f, 16.0478f, 10.0952f)
          curveTo(16.0478f, 7.9905f, 14.343f, 6.2857f, 12.2382f, 6.2857f)
          close()
        }
      }
        .build()
    return _contextHelp!!
  }

/**
 * Null until the first getter call, then holds the built vector.
 */
@Suppress("ObjectPropertyName") private var _contextHelp: ImageVector? = null

private val contextHelpStrings: Array<String> = ("").decodeToStrings(50)

// Splits the receiver into length-prefixed chunks and decodes each one with [seed].
private fun String.decodeToStrings(seed: Int): Array<String> {
  // Both slots start as empty strings, so the unchecked cast at the end returns no nulls; the
  // input must split into at most two chunks.
  val strings = Array<String?>(2) { "" }
  var index = 0
  // The first chunk has no prefix and this fixed length; each later chunk is preceded by one
  // character whose code gives its length.
  var chunkLength = 6
  // Starting at -1 lets the increment land on 0 for the first chunk and step past the prefix
  // character for later ones.
  var offset = -1
  while (true) {
    offset++
    strings[index++] = xorWithKey(seed, flipSingleChar(substring(offset, minOf(offset + chunkLength, length))))
    offset += chunkLength
    if (offset >= length) {
      break
    }
    // Example with a 10-character receiver: the first chunk is characters 0 to 5, and offset
    // becomes 6. If character 6 has code 3, the next pass reads characters 7 to 9. A prefix longer
    // than what remains is clamped by minOf.
    chunkLength = this[offset].code
  }
  @Suppress("UNCHECKED_CAST")
  return strings as Array<String>
}

// A one-character chunk gets an extra xor on its only character.
private fun flipSingleChar(chunk: String): CharArray {
  val chars = chunk.toCharArray()
  if (chars.size == 1) {
    // This xor happens before the positional xor, so a lone character is changed twice.
    chars[0] = (chars[0].code xor 0x4d).toChar()
  }
  return chars
}

private fun xorWithKey(seed: Int, chars: CharArray): String {
  for (i in chars.indices) {
    // Keys repeat every seven characters: position 8 gives 8 % 7 = 1, so key 14.
    val key = when (i % 7) {
      0 -> 62
      1 -> 14
      2 -> 74
      3 -> 50
      4 -> 119
      5 -> 79
      else -> 77
    }
    // Mask is seed xor key, with seed 50 and key 14 that is 60; xor undoes itself, so running this
    // step twice restores the input.
    chars[i] = (chars[i].code xor (seed xor key)).toChar()
  }
  // Interning returns the pooled instance shared by equal strings.
  return String(chars).intern()
}
