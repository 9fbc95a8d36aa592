/*
 * Builds a 24×24 dp vector image as a lazily cached extension property on Icon, made of three
 * dark-gray filled circles stacked in a column. The first read builds the image and stores it in a
 * file-private field, and later reads reuse that instance. Its name is entry 0 of a file-private
 * string table built when the file's class initializes. To build the table, the data is split into
 * length-prefixed chunks, single-character chunks get an extra XOR, and each character is XORed by
 * its position. These helpers are private to this file, so the same names in sibling files do not
 * clash.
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

public val Icon.More: ImageVector
    get() {
        // Returns the cached image; building happens only while the field is null.
        if (_more != null) {
            return _more!!
        }
        // Uses entry 0 of the table, while the sibling files read entry 1.
        _more = Builder(name = strings[0]!!, defaultWidth = 24.0.dp, defaultHeight =
                24.0.dp, viewportWidth = 24.0f, viewportHeight = 24.0f).apply {
            // The color 0xFF19191C has alpha FF, so it is fully opaque; all three paths share it.
            path(fill = SolidColor(Color(0xFF19191C)), stroke = null, strokeLineWidth =
                    0.0f, strokeLineCap = Butt, strokeLineJoin = Miter,
                    strokeLineMiter = 4.0f, pathFillType = NonZero) {
                // Circle of radius 2 centred at (12, 5), made from four cubic quarter arcs; the
                // 1.1046 control offset is 2 × 0.5523, the usual cubic approximation of a quarter
                // circle.
                moveTo(12.0f, 7.0f)
                curveTo(13.1046f, 7.0f, 14.0f, 6.1046f, 14.0f, 5.0f)
                curveTo(14.0f, 3.8954f, 13.1046f, 3.0f, 12.0f, 3.0f)
                curveTo(10.8954f, 3.0f, 10.0f, 3.8954f, 10.0f, 5.0f)
                curveTo(10.0f, 6.1046f, 10.8954f, 7.0f, 12.0f, 7.0f)
                close()
            }
            path(fill = SolidColor(Color(0xFF19191C)), stroke = null, strokeLineWidth =
                    0.0f, strokeLineCap = Butt, strokeLineJoin = Miter,
                    strokeLineMiter = 4.0f, pathFillType = NonZero) {
                // Same circle moved to centre (12, 12); it spans y 10 to 14.
                moveTo(12.0f, 14.0f)
                curveTo(13.1046f, 14.0f, 14.0f, 13.1046f, 14.0f, 12.0f)
                curveTo(14.0f, 10.8954f, 13.1046f, 10.0f, 12.0f, 10.0f)
                curveTo(10.8954f, 10.0f, 10.0f, 10.8954f, 10.0f, 12.0f)
                curveTo(10.0f, 13.1046f, 10.8954f, 14.0f, 12.0f, 14.0f)
                close()
            }
            path(fill = SolidColor(Color(0xFF19191C)), stroke = null, strokeLineWidth =
                    0.0f, strokeLineCap = Butt, strokeLineJoin = Miter,
                    strokeLineMiter = 4.0f, pathFillType = NonZero) {
                // Same circle at centre (12, 19), leaving a gap of 3 units between each pair of
                // neighbouring circles.
                moveTo(12.0f, 21.0f)
                curveTo(13.1046f, 21.0f, 14.0f, 20.1046f, 14.0f, 19.0f)
                curveTo(14.0f, 17.8954f, 13.1046f, 17.0f, 12.0f, 17.0f)
                curveTo(10.8954f, 17.0f, 10.0f, 17.8954f, 10.0f, 19.0f)
                curveTo(10.0f, 20.1046f, 10.8954f, 21.0f, 12.0f, 21.0f)
                close()
            }
        }
        .build()
        return _more!!
    }

private var _more: ImageVector? = null

// Decodes the file's string table from length-prefixed chunks.
private val strings: Array<String?> = run {
    // Two slots, so more than two chunks would overflow the array.
    val decoded = Array<String?>(2) { "" }
    var index = 0
    val data = ""
    val length = data.length
    // The first chunk's length is set here because that chunk has no prefix character in the data.
    var chunkLength = '\u0004'.code
    var offset = -1
    while (true) {
        offset++
        decoded[index++] = xorDecode(52, unmask(data.substring(offset, minOf(offset + chunkLength, data.length))))
        offset += chunkLength
        // Stops once the cursor reaches or passes the end of the data.
        if (offset >= length) {
            break
        }
        // The next chunk's length is read from the prefix character's code.
        chunkLength = data[offset].code
    }
    decoded
}

private fun unmask(text: String): CharArray {
    val chars = text.toCharArray()
    if (chars.size == 1) {
        // The extra XOR applies only to one-character chunks.
        chars[0] = (chars[0].code xor 0x1b).toChar()
    }
    return chars
}

private fun xorDecode(key: Int, chars: CharArray): String {
    for (position in chars.indices) {
        // With key 52, position 0 has mask 52, so 52 xor 52 = 0 and the first character of every
        // group of 7 is left unchanged; position 1 uses 52 xor 8 = 60.
        val mask = when (position % 7) {
            0 -> 52
            1 -> 8
            2 -> 88
            3 -> 19
            4 -> 99
            5 -> 120
            else -> 27
        }
        chars[position] = (chars[position].code xor (key xor mask)).toChar()
    }
    // Interned so that equal names share one instance.
    return String(chars).intern()
}
