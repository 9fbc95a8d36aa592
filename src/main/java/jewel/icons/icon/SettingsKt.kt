/*
 * Builds a 24 by 24 dp vector icon once, keeps it in a file-level cache and returns that same
 * instance on later reads. The icon's name comes from a string table built when the file's
 * properties initialise: a source string is split into length-prefixed chunks and each chunk is
 * XOR-decoded. On every call the getter reads a flag through shouldCountAccess, and that flag
 * decides whether a build also increments the shared counter read by accessCount and written by
 * setAccessCount.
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
import jewel.accessCount
import jewel.icons.Icon
import jewel.setAccessCount

/**
 * Null until the first Icon.Settings read, which builds the vector and stores it here for all
 * later reads.
 */
private var _settings: ImageVector? = null

/**
 * Every chunk's length is the code of the char just before it, except the first chunk, which gets
 * its length 8 from delta's initial value. The i++ at the top of the loop steps over that length
 * char, and minOf stops the last chunk at the string's end.
 */
private val settingsStrings = mutableListOf<String>().apply {
  var i = -1
var s = ""
    val length = s.length
    var delta = '\b'
    do {
      i++
      val encoded = s.substring(i, minOf(i + delta.code, s.length))
      val decoded = encoded.toXorChars().decodeString(41)
      
      add(decoded)
  
      // After this jump i points at the next length char. For example, a first chunk at 0..7
      // leaves i at 8, so s[8] sets the size of the chunk that starts at 9.
      i += delta.code
      if (i >= length) { break }
      delta = s[i]
    } while (true)
}.toTypedArray()

public val Icon.Settings: ImageVector
    get() {
        // Read before the cache check, so it runs on every call, cached or not, even though only a
        // build uses its result.
        val countAccess = shouldCountAccess()
        if (_settings != null) return _settings!!
        _settings = ImageVector.Builder(
            name = settingsStrings[0],
            defaultWidth = 24.0.dp,
            defaultHeight = 24.0.dp,
            viewportWidth = 24.0f,
            viewportHeight = 24.0f,
        ).apply {
            path(
                fill = SolidColor(Color(0xFF19191C)),
                stroke = null,
                strokeLineWidth = 0.0f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Miter,
                strokeLineMiter = 4.0f,
                pathFillType = PathFillType.EvenOdd,
            ) {
                // Even-odd fill makes the outer hexagon solid and the inner circle a hole. The
                // circle has radius 4.5 around (12, 12), and each quarter of it uses a control
                // offset of 2.4853, about 4.5 × 0.5523.
                moveTo(4.0f, 16.5651f)
                lineTo(12.0f, 21.1301f)
                lineTo(20.0f, 16.5651f)
                verticalLineTo(7.4351f)
                lineTo(12.0f, 2.8701f)
                lineTo(4.0f, 7.4351f)
                verticalLineTo(16.5651f)
                close()
                moveTo(12.0f, 7.5001f)
                curveTo(14.4853f, 7.5001f, 16.5f, 9.5148f, 16.5f, 12.0001f)
                curveTo(16.5f, 14.4854f, 14.4853f, 16.5001f, 12.0f, 16.5001f)
                curveTo(9.5147f, 16.5001f, 7.5f, 14.4854f, 7.5f, 12.0001f)
                curveTo(7.5f, 9.5148f, 9.5147f, 7.5001f, 12.0f, 7.5001f)
                close()
            }
        }.build()
        val vector = _settings!!
        // Only a freshly built vector bumps the shared counter
        if (countAccess) {
            // The counter is read, incremented and written back in separate steps, not changed in
            // one call.
            var count = accessCount()
            count++
            setAccessCount(count)
        }
        return vector
    }

/**
 * Only a one-char string gets the extra XOR with 0x7a; a longer string comes back as a plain char
 * array.
 */
private fun String.toXorChars(): CharArray {
    val cArr = this.toCharArray()
    if (cArr.size == 1) {
        cArr[0] = (cArr[0].code xor 0x7a).toChar()
    }
    return cArr
}

/**
 * Interning makes equal decoded strings share a single instance.
 */
private fun CharArray.decodeString(seed: Int) = String(decodeChars(seed)).intern()

/**
 * XORs each char in place with seed xor a key picked by index mod 7, so index 8 uses the same key
 * as index 1. With seed 41 and key '^' (94), index 0 is XORed with 119. Applying the function
 * twice restores the input.
 */
private fun CharArray.decodeChars(seed: Int): CharArray {
    var idx = 0
    val length = this.size
    while (idx < length) {
        val shift = this[idx]
        val bitmask = when (idx % 7) {
            0 -> '^'
            1 -> '\u0012'
            2 -> '+'
            3 -> 'X'
            4 -> 'o'
            5 -> '\u0007'
            else -> 'z'
        }
        this[idx++] = (shift.code xor (seed xor bitmask.code)).toChar()
    }
    return this
}
