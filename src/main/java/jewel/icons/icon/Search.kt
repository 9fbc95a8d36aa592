/*
 * Builds a 24×24 dp vector image as a lazily cached extension property on Icon: a ring with a
 * diagonal bar, drawn as one even-odd path so that the inner circle stays unfilled. The first read
 * builds and stores the image, and later reads return it. The image name is entry 1 of a
 * file-private string table. That table is decoded at class initialization by splitting
 * length-prefixed chunks, unmasking single-character chunks and XORing each character by its
 * position.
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

public val Icon.Search: ImageVector
    get() {
        // Returns the stored image; the builder runs only on the first read.
        if (_search != null) {
            return _search!!
        }
        // Entry 1 of the two-slot table, which always holds a non-null String.
        _search = Builder(name = strings[1]!!, defaultWidth = 24.0.dp, defaultHeight = 24.0.dp,
                viewportWidth = 24.0f, viewportHeight = 24.0f).apply {
            // With EvenOdd, the second subpath lies wholly inside the first and becomes a hole,
            // whatever its winding direction.
            path(fill = SolidColor(Color(0xFF19191C)), stroke = null, strokeLineWidth =
                    0.0f, strokeLineCap = Butt, strokeLineJoin = Miter,
                    strokeLineMiter = 4.0f, pathFillType = EvenOdd) {
                // Outer outline: the ring's outer edge, about 7 units from its centre, joined to a
                // bar about 2 wide that runs from near (15, 14) out to about (21, 21).
                moveTo(15.8469f, 6.8611f)
                curveTo(14.6607f, 4.4913f, 12.2362f, 2.9961f, 9.5861f, 3.0f)
                curveTo(6.5427f, 2.9989f, 3.8477f, 4.965f, 2.9197f, 7.8635f)
                curveTo(1.9917f, 10.7619f, 3.0436f, 13.9277f, 5.5217f, 15.6944f)
                curveTo(7.9998f, 17.4611f, 11.3356f, 17.4233f, 13.7731f, 15.601f)
                lineTo(19.8791f, 21.707f)
                lineTo(21.2931f, 20.293f)
                lineTo(15.1861f, 14.187f)
                curveTo(16.7773f, 12.0677f, 17.0332f, 9.2309f, 15.8469f, 6.8611f)
                close()
                // Inner circle of radius 5 centred at (9.5861, 10), made from four cubic quarter
                // arcs; 2.7614 = 5 × 0.5523.
                moveTo(14.5861f, 10.0f)
                curveTo(14.5861f, 12.7614f, 12.3475f, 15.0f, 9.5861f, 15.0f)
                curveTo(8.26f, 15.0f, 6.9882f, 14.4732f, 6.0505f, 13.5355f)
                curveTo(5.1129f, 12.5979f, 4.5861f, 11.3261f, 4.5861f, 10.0f)
                curveTo(4.5861f, 7.2386f, 6.8247f, 5.0f, 9.5861f, 5.0f)
                curveTo(12.3475f, 5.0f, 14.5861f, 7.2386f, 14.5861f, 10.0f)
                close()
            }
        }
        .build()
        return _search!!
    }

private var _search: ImageVector? = null

// Decodes the file's string table from length-prefixed chunks.
private val strings: Array<String?> = run {
    val decoded = Array<String?>(2) { "" }
    var index = 0
    val data = ""
    val length = data.length
    // The first chunk's length is given here because that chunk has no prefix character.
    var chunkLength = '\u0006'.code
    var offset = -1
    while (true) {
        offset++
        decoded[index++] = xorDecode(69, unmask(data.substring(offset, minOf(offset + chunkLength, data.length))))
        offset += chunkLength
        if (offset >= length) {
            break
        }
        // The character after a chunk gives the next chunk's length.
        chunkLength = data[offset].code
    }
    decoded
}

private fun unmask(text: String): CharArray {
    val chars = text.toCharArray()
    if (chars.size == 1) {
        // Only one-character chunks are XORed here.
        chars[0] = (chars[0].code xor 0x71).toChar()
    }
    return chars
}

private fun xorDecode(key: Int, chars: CharArray): String {
    for (position in chars.indices) {
        // With key 69, position 0 uses 69 xor 67 = 6, and the pattern repeats every 7 characters.
        val mask = when (position % 7) {
            0 -> 67
            1 -> 110
            2 -> 83
            3 -> 60
            4 -> 1
            5 -> 7
            else -> 113
        }
        chars[position] = (chars[position].code xor (key xor mask)).toChar()
    }
    // Interned so that equal names share one instance.
    return String(chars).intern()
}
