/*
 * Builds a 24 by 24 dp warning glyph as a Compose ImageVector the first time the property is read,
 * then returns that cached instance on every later read. The vector's name comes from a two-entry
 * string table that the file fills when it is initialized. It fills the table by splitting a
 * packed string into length-prefixed chunks and undoing two XOR layers on each chunk.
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
 * Null until the first read; afterwards every read returns this same vector.
 */
private var _warning: ImageVector? = null

/**
 * Warning
 */val Icon.Warning: ImageVector
    get() {
        if (_warning != null) {
            return _warning!!
        }
        _warning = ImageVector.Builder(
            name = strings[0],
            defaultWidth = 24.dp,
            defaultHeight = 24.dp,
            viewportWidth = 24f,
            viewportHeight = 24f,
        ).apply {
            // A single NonZero path holds three subpaths; the dot and bar wind the opposite way to
            // the triangle, so they are cut out of it rather than filled.
            path(
                fill = SolidColor(Color(0xFF19191C)),
                fillAlpha = 1f,
                stroke = null,
                strokeAlpha = 1f,
                strokeLineWidth = 0f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Miter,
                strokeLineMiter = 4f,
                pathFillType = PathFillType.NonZero,
            ) {
                // Rounded triangle with its apex near (12, 3) and its base on y = 20, traced
                // clockwise on screen.
                moveTo(12.9459f, 3.5521f)
                lineTo(21.5199f, 18.4001f)
                curveTo(21.9439f, 19.1351f, 21.8499f, 20.0001f, 21.0009f, 20.0001f)
                horizontalLineTo(3.8549f)
                curveTo(3.0049f, 20.0001f, 2.0379f, 19.1351f, 2.4629f, 18.4001f)
                lineTo(11.0359f, 3.5521f)
                curveTo(11.233f, 3.211f, 11.597f, 3.001f, 11.9909f, 3.001f)
                curveTo(12.3848f, 3.001f, 12.7488f, 3.211f, 12.9459f, 3.5521f)
                close()
                // Dot: a circle of radius 1.5 centred at (11.99, 16.5), traced counter-clockwise.
                moveTo(13.4909f, 16.5001f)
                curveTo(13.4909f, 15.6717f, 12.8193f, 15.0001f, 11.9909f, 15.0001f)
                curveTo(11.1624f, 15.0001f, 10.4909f, 15.6717f, 10.4909f, 16.5001f)
                curveTo(10.4909f, 17.3285f, 11.1624f, 18.0001f, 11.9909f, 18.0001f)
                curveTo(12.8193f, 18.0001f, 13.4909f, 17.3285f, 13.4909f, 16.5001f)
                close()
                // Bar: a rectangle from x 11 to 13 and y 8 to 13, traced down, right, up, left,
                // which is also counter-clockwise.
                moveTo(10.9999f, 8.0001f)
                verticalLineTo(13.0001f)
                horizontalLineTo(12.9999f)
                verticalLineTo(8.0001f)
                horizontalLineTo(10.9999f)
                close()
            }
        }.build()
        return _warning!!
    }

// Packed string table: each entry after the first is preceded by a char holding its length.
@Suppress("SpellCheckingInspection", "UNCHECKED_CAST")
private val strings: Array<String> = run {
    val decoded = Array<String?>(2) { "" }
    var index = 0
    val packed = ""
    val length = packed.length
    var chunkLength = 7
    // Starts at -1 so the increment that opens each pass lands on 0 the first time and, on later
    // passes, steps past the length char.
    var offset = -1
    while (true) {
        offset++
        decoded[index++] = decodeChars(72, unmaskSingleChar(packed.substring(offset, minOf(offset + chunkLength, packed.length))))
        offset += chunkLength
        if (offset >= length) {
            break
        }
        chunkLength = packed[offset].code
    }
    decoded as Array<String>
}

/**
 * Second XOR layer with 0x21, applied only to chunks of exactly one char.
 */
private fun unmaskSingleChar(value: String): CharArray {
    val chars = value.toCharArray()
    if (chars.size == 1) {
        chars[0] = (chars[0].code xor 0x21).toChar()
    }
    return chars
}

/**
 * XORs each char with key xor a mask that repeats every seven positions, so position 9 takes the
 * entry for 9 % 7 = 2. The result is interned, which returns the pooled instance.
 */
private fun decodeChars(key: Int, chars: CharArray): String {
    for (position in chars.indices) {
        val mask = when (position % 7) {
            0 -> 26
            1 -> 97
            2 -> 116
            3 -> 9
            4 -> 94
            5 -> 18
            else -> 33
        }
        chars[position] = (chars[position].code xor (key xor mask)).toChar()
    }
    return String(chars).intern()
}
