/*
 * Supplies a 24 by 24 dp vector icon that is built on first access, cached in a file-level field
 * and then returned unchanged. The icon's name comes from entry 1 of a string table that is
 * decoded once when the file's properties initialise. The decoding splits a source string into
 * chunks, each sized by the char before it, passes each chunk through a single-char XOR step and
 * then applies a per-position XOR cycle keyed by seed 78. The drawing is one even-odd path with
 * two contours: an outer outline, and an inner quadrilateral that becomes a hole. Unlike some
 * sibling icons, this getter touches no access counter.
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
 * Null until the first Icon.Slack read, which builds the vector and stores it here for all later
 * reads.
 */
private var _slack: ImageVector? = null

/**
 * Uses the same length-prefixed chunk scheme, starting with a first chunk of length 6, and decodes
 * each chunk with seed 78.
 */
private val slackStrings = mutableListOf<String>().apply {
  var i = -1
var s = ""
    val length = s.length
    // When the source string is empty, the loop is skipped and two empty entries are added, so the
    // getter's read of index 1 still finds an entry.
    if (s.isEmpty()) return@apply repeat(2) { add("") }
    var delta = '\u0006'
    do {
      i++
      val encoded = s.substring(i, i + delta.code)
      val decoded = encoded.toXorChars().decodeString(78)
      
      add(decoded)
  
      i += delta.code
      if (i >= length) { break }
      delta = s[i]
    } while (true)
}.toTypedArray()

public val Icon.Slack: ImageVector
    get() {
        // A cached vector returns at once, so the build below runs at most once per cache
        // lifetime.
        if (_slack != null) return _slack!!
        // The name comes from entry 1 of the table, not entry 0; the table therefore needs at
        // least two entries, and the empty-source guard provides them.
        _slack = ImageVector.Builder(
            name = slackStrings[1],
            defaultWidth = 24.0.dp,
            defaultHeight = 24.0.dp,
            viewportWidth = 24.0f,
            viewportHeight = 24.0f,
        ).apply {
            // The colour is ARGB: alpha 0xFF makes it fully opaque, and RGB 0x19, 0x19, 0x1C gives
            // a dark grey. The fill rule is even-odd, so the second contour cuts a hole wherever
            // it lies inside the first.
            path(
                fill = SolidColor(Color(0xFF19191C)),
                stroke = null,
                strokeLineWidth = 0.0f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Miter,
                strokeLineMiter = 4.0f,
                pathFillType = PathFillType.EvenOdd,
            ) {
                // The outer outline alternates cubic rounded ends with straight edges, such as
                // (17.16, 12.1) to (16.02, 8.68). It starts and ends at (20.55, 11.83), so close()
                // joins it without an extra visible segment.
                moveTo(20.55f, 11.83f)
                curveTo(20.25f, 11.54f, 19.88f, 11.39f, 19.43f, 11.39f)
                curveTo(19.27f, 11.39f, 19.11f, 11.42f, 18.93f, 11.49f)
                lineTo(17.16f, 12.1f)
                lineTo(16.02f, 8.68f)
                lineTo(17.72f, 8.1f)
                curveTo(18.04f, 7.99f, 18.3f, 7.8f, 18.52f, 7.54f)
                curveTo(18.73f, 7.28f, 18.84f, 6.98f, 18.84f, 6.66f)
                curveTo(18.84f, 6.23f, 18.69f, 5.87f, 18.38f, 5.59f)
                curveTo(18.07f, 5.3f, 17.7f, 5.16f, 17.27f, 5.16f)
                curveTo(17.11f, 5.16f, 16.95f, 5.18f, 16.8f, 5.22f)
                lineTo(15.05f, 5.81f)
                lineTo(14.48f, 4.07f)
                curveTo(14.37f, 3.76f, 14.18f, 3.5f, 13.9f, 3.3f)
                curveTo(13.63f, 3.1f, 13.32f, 3.0f, 12.98f, 3.0f)
                curveTo(12.56f, 3.0f, 12.19f, 3.15f, 11.89f, 3.46f)
                curveTo(11.58f, 3.77f, 11.43f, 4.13f, 11.43f, 4.56f)
                curveTo(11.43f, 4.73f, 11.46f, 4.9f, 11.52f, 5.07f)
                lineTo(12.1f, 6.8f)
                lineTo(8.73f, 7.94f)
                lineTo(8.15f, 6.21f)
                curveTo(8.05f, 5.88f, 7.85f, 5.62f, 7.58f, 5.43f)
                curveTo(7.31f, 5.24f, 7.0f, 5.14f, 6.66f, 5.14f)
                curveTo(6.23f, 5.14f, 5.86f, 5.29f, 5.56f, 5.6f)
                curveTo(5.26f, 5.91f, 5.11f, 6.28f, 5.11f, 6.71f)
                curveTo(5.11f, 6.87f, 5.14f, 7.04f, 5.2f, 7.21f)
                lineTo(5.77f, 8.94f)
                lineTo(4.07f, 9.51f)
                curveTo(3.76f, 9.61f, 3.5f, 9.81f, 3.3f, 10.08f)
                curveTo(3.1f, 10.35f, 3.0f, 10.66f, 3.0f, 11.0f)
                curveTo(3.0f, 11.43f, 3.15f, 11.8f, 3.44f, 12.09f)
                curveTo(3.73f, 12.38f, 4.1f, 12.53f, 4.53f, 12.53f)
                curveTo(4.69f, 12.53f, 4.86f, 12.5f, 5.05f, 12.44f)
                lineTo(6.74f, 11.86f)
                lineTo(7.88f, 15.25f)
                lineTo(6.19f, 15.82f)
                curveTo(5.88f, 15.92f, 5.62f, 16.12f, 5.42f, 16.39f)
                curveTo(5.22f, 16.66f, 5.12f, 16.97f, 5.12f, 17.31f)
                curveTo(5.12f, 17.75f, 5.27f, 18.11f, 5.56f, 18.4f)
                curveTo(5.85f, 18.69f, 6.22f, 18.83f, 6.66f, 18.83f)
                curveTo(6.81f, 18.83f, 6.99f, 18.79f, 7.2f, 18.73f)
                lineTo(8.87f, 18.17f)
                lineTo(9.46f, 19.93f)
                curveTo(9.56f, 20.26f, 9.76f, 20.52f, 10.03f, 20.71f)
                curveTo(10.3f, 20.9f, 10.61f, 21.0f, 10.95f, 21.0f)
                curveTo(11.38f, 21.0f, 11.75f, 20.84f, 12.05f, 20.53f)
                curveTo(12.35f, 20.22f, 12.5f, 19.86f, 12.5f, 19.43f)
                curveTo(12.5f, 19.26f, 12.47f, 19.09f, 12.41f, 18.92f)
                lineTo(11.82f, 17.15f)
                lineTo(15.17f, 16.0f)
                lineTo(15.78f, 17.8f)
                curveTo(15.89f, 18.13f, 16.08f, 18.39f, 16.36f, 18.58f)
                curveTo(16.63f, 18.77f, 16.94f, 18.87f, 17.28f, 18.87f)
                curveTo(17.7f, 18.87f, 18.07f, 18.71f, 18.37f, 18.4f)
                curveTo(18.67f, 18.09f, 18.82f, 17.73f, 18.82f, 17.3f)
                curveTo(18.82f, 17.11f, 18.79f, 16.94f, 18.74f, 16.79f)
                lineTo(18.13f, 14.98f)
                lineTo(19.99f, 14.34f)
                curveTo(20.66f, 14.1f, 21.0f, 13.63f, 21.0f, 12.93f)
                curveTo(21.0f, 12.49f, 20.85f, 12.12f, 20.55f, 11.83f)
                close()
                // The inner quadrilateral has corners at (14.19, 13.08), (10.84, 14.22), (9.70,
                // 10.83) and (13.05, 9.67). It lies inside the outer contour, so even-odd leaves
                // it unfilled.
                moveTo(14.1902f, 13.0799f)
                lineTo(10.8402f, 14.2199f)
                lineTo(9.7002f, 10.8299f)
                lineTo(13.0502f, 9.6699f)
                lineTo(14.1902f, 13.0799f)
                close()
            }
        }.build()
        // Returns the cached vector; no access counter is changed here.
        return _slack!!
    }

/**
 * Only a one-char string gets the extra XOR with 0x23; a longer string comes back as a plain char
 * array.
 */
private fun String.toXorChars(): CharArray {
    val cArr = this.toCharArray()
    if (cArr.size == 1) {
        cArr[0] = (cArr[0].code xor 0x23).toChar()
    }
    return cArr
}

/**
 * Interning makes equal decoded strings share a single instance.
 */
private fun CharArray.decodeString(seed: Int) = String(decodeChars(seed)).intern()

/**
 * XORs each char in place with seed xor a key picked by index mod 7. With seed 78 and key '8'
 * (56), index 0 is XORed with 118. Because XOR undoes itself, running it twice returns the input.
 */
private fun CharArray.decodeChars(seed: Int): CharArray {
    var idx = 0
    val length = this.size
    while (idx < length) {
        val shift = this[idx]
        val bitmask = when (idx % 7) {
            0 -> '8'
            1 -> '*'
            2 -> 'a'
            3 -> '7'
            4 -> 'j'
            5 -> '\u0017'
            else -> '#'
        }
        this[idx++] = (shift.code xor (seed xor bitmask.code)).toChar()
    }
    return this
}
