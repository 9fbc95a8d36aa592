/*
 * Provides a 24 by 24 dp vector icon that is built on first read, cached in a file-level field and
 * then returned as the same instance. The icon's name is entry 0 of a string table decoded when
 * the file's properties initialise. That table comes from length-prefixed chunks of a source
 * string, with each chunk XOR-decoded using seed 82. The drawing is a single closed contour of
 * cubic curves filled with the nonzero rule. No access counter is involved.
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
 * Null until the first Icon.Twitter read, which builds the vector and stores it here for all later
 * reads.
 */
private var _twitter: ImageVector? = null

/**
 * Uses the same chunk scheme, starting with a first chunk of length 7. minOf stops the final chunk
 * at the string's end, and each later chunk's length is the char just before it.
 */
private val twitterStrings = mutableListOf<String>().apply {
  var i = -1
var s = ""
    val length = s.length
    var delta = '\u0007'
    do {
      i++
      val encoded = s.substring(i, minOf(i + delta.code, s.length))
      val decoded = encoded.toXorChars().decodeString(82)
      
      add(decoded)
  
      i += delta.code
      if (i >= length) { break }
      delta = s[i]
    } while (true)
}.toTypedArray()

public val Icon.Twitter: ImageVector
    get() {
        // A cached vector returns at once, so the build below runs at most once.
        if (_twitter != null) return _twitter!!
        // The name comes from entry 0 of the decoded table.
        _twitter = ImageVector.Builder(
            name = twitterStrings[0],
            defaultWidth = 24.0.dp,
            defaultHeight = 24.0.dp,
            viewportWidth = 24.0f,
            viewportHeight = 24.0f,
        ).apply {
            // The colour is ARGB: alpha 0xFF makes it fully opaque. The fill rule is nonzero, and
            // the path has only one contour, so there is no second subpath that could be cut out
            // as a hole.
            path(
                fill = SolidColor(Color(0xFF19191C)),
                stroke = null,
                strokeLineWidth = 0.0f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Miter,
                strokeLineMiter = 4.0f,
                pathFillType = PathFillType.NonZero,
            ) {
                // The contour starts at (8.29, 20.2496), and its last curveTo ends at that same
                // point, so close() adds no visible segment.
                moveTo(8.29f, 20.2496f)
                curveTo(11.3985f, 20.2818f, 14.3897f, 19.064f, 16.5916f, 16.8696f)
                curveTo(18.7935f, 14.6752f, 20.0216f, 11.6882f, 20.0f, 8.5796f)
                curveTo(20.0f, 8.3996f, 20.0f, 8.2196f, 20.0f, 8.0496f)
                curveTo(20.7874f, 7.4634f, 21.4645f, 6.7423f, 22.0f, 5.9196f)
                curveTo(21.2495f, 6.2509f, 20.4543f, 6.4699f, 19.64f, 6.5696f)
                curveTo(20.4964f, 6.0548f, 21.1389f, 5.2491f, 21.45f, 4.2996f)
                curveTo(20.6437f, 4.78f, 19.7609f, 5.1183f, 18.84f, 5.2996f)
                curveTo(17.5673f, 3.9416f, 15.5409f, 3.6084f, 13.9004f, 4.4873f)
                curveTo(12.2598f, 5.3661f, 11.4146f, 7.2377f, 11.84f, 9.0496f)
                curveTo(8.5428f, 8.8728f, 5.4737f, 7.3111f, 3.39f, 4.7496f)
                curveTo(2.3012f, 6.6252f, 2.8571f, 9.0241f, 4.66f, 10.2296f)
                curveTo(4.0072f, 10.2084f, 3.3691f, 10.03f, 2.8f, 9.7096f)
                curveTo(2.8129f, 11.6531f, 4.1855f, 13.3219f, 6.09f, 13.7096f)
                curveTo(5.4866f, 13.8726f, 4.854f, 13.8965f, 4.24f, 13.7796f)
                curveTo(4.7801f, 15.4478f, 6.3169f, 16.5914f, 8.07f, 16.6296f)
                curveTo(6.6339f, 17.7936f, 4.8484f, 18.4416f, 3.0f, 18.4696f)
                curveTo(2.6657f, 18.4707f, 2.3317f, 18.4506f, 2.0f, 18.4096f)
                curveTo(3.8783f, 19.6101f, 6.0608f, 20.2485f, 8.29f, 20.2496f)
                close()
            }
        }.build()
        return _twitter!!
    }

/**
 * Only a one-char string gets the extra XOR with 0x41; a longer string comes back as a plain char
 * array.
 */
private fun String.toXorChars(): CharArray {
    val cArr = this.toCharArray()
    if (cArr.size == 1) {
        cArr[0] = (cArr[0].code xor 0x41).toChar()
    }
    return cArr
}

/**
 * Interning makes equal decoded strings share a single instance.
 */
private fun CharArray.decodeString(seed: Int) = String(decodeChars(seed)).intern()

/**
 * XORs each char in place with seed xor a key picked by index mod 7, so indices 0, 7 and 14 share
 * one key. With seed 82 and key '&' (38), index 0 is XORed with 116.
 */
private fun CharArray.decodeChars(seed: Int): CharArray {
    var idx = 0
    val length = this.size
    while (idx < length) {
        val shift = this[idx]
        val bitmask = when (idx % 7) {
            0 -> '&'
            1 -> '8'
            2 -> '#'
            3 -> '`'
            4 -> '\u0005'
            5 -> '('
            else -> 'A'
        }
        this[idx++] = (shift.code xor (seed xor bitmask.code)).toChar()
    }
    return this
}
