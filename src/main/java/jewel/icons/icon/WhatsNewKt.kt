/*
 * Creates a 24 by 24 dp ImageVector once and serves the cached instance afterwards. The vector has
 * two separately filled shapes: a small dot above a two-winged outline. Its name is read from a
 * table that a file-level initializer decodes from a packed, length-prefixed string before the
 * getter can use it.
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
 * Stays null only until the getter first builds the vector.
 */
private var _whatsNew: ImageVector? = null

/**
 * Whats New
 */val Icon.WhatsNew: ImageVector
    get() {
        // Every read after the first takes this branch and skips rebuilding the paths.
        if (_whatsNew != null) {
            return _whatsNew!!
        }
        _whatsNew = ImageVector.Builder(
            name = strings[0],
            defaultWidth = 24.dp,
            defaultHeight = 24.dp,
            viewportWidth = 24f,
            viewportHeight = 24f,
        ).apply {
            // First path: a circle of radius 2 centred at (12.042, 5).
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
                moveTo(14.042f, 5.0f)
                curveTo(14.042f, 6.1046f, 13.1466f, 7.0f, 12.042f, 7.0f)
                curveTo(10.9374f, 7.0f, 10.042f, 6.1046f, 10.042f, 5.0f)
                curveTo(10.042f, 3.8954f, 10.9374f, 3.0f, 12.042f, 3.0f)
                curveTo(13.1466f, 3.0f, 14.042f, 3.8954f, 14.042f, 5.0f)
                close()
            }
            // Second path, filled on its own. From the centre point (12.039, 12) it curves up to
            // each wing's top edge at y = 8 and runs out to x 3 and about 21. It then drops to y
            // near 18 and curves back in to meet at (12.039, 22).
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
                moveTo(12.039f, 12.0f)
                curveTo(13.1905f, 9.5621f, 15.6428f, 8.0051f, 18.339f, 8.0f)
                horizontalLineTo(21.0f)
                lineTo(21.033f, 17.967f)
                horizontalLineTo(18.039f)
                curveTo(15.4136f, 17.9943f, 13.0556f, 19.5793f, 12.039f, 22.0f)
                curveTo(10.8873f, 19.5623f, 8.4351f, 18.0053f, 5.739f, 18.0f)
                horizontalLineTo(3.0f)
                verticalLineTo(8.0f)
                horizontalLineTo(5.739f)
                curveTo(8.4352f, 8.0051f, 10.8875f, 9.5621f, 12.039f, 12.0f)
                close()
            }
        }.build()
        return _whatsNew!!
    }

// Packed string table: each entry after the first is preceded by a char holding its length.
@Suppress("SpellCheckingInspection", "UNCHECKED_CAST")
private val strings: Array<String> = run {
    // Two non-null slots that the loop overwrites in order; a third chunk would index past the
    // array and throw.
    val decoded = Array<String?>(2) { "" }
    var index = 0
    val packed = ""
    val length = packed.length
    // Length of the first chunk, which has no length char before it; every later length is read
    // from packed itself.
    var chunkLength = 8
    var offset = -1
    while (true) {
        offset++
        decoded[index++] = decodeChars(30, unmaskSingleChar(packed.substring(offset, minOf(offset + chunkLength, packed.length))))
        offset += chunkLength
        // Stops once offset reaches or passes the end, meaning no length char follows the last
        // chunk.
        if (offset >= length) {
            break
        }
        chunkLength = packed[offset].code
    }
    decoded as Array<String>
}

/**
 * Only a one-char chunk is changed, by an XOR with 0x4e; chunks of any other length come back as
 * they are.
 */
private fun unmaskSingleChar(value: String): CharArray {
    val chars = value.toCharArray()
    if (chars.size == 1) {
        chars[0] = (chars[0].code xor 0x4e).toChar()
    }
    return chars
}

/**
 * Each char is XORed with key xor the mask for position % 7; for example, positions 0, 7 and 14
 * all use 122. The result is interned.
 */
private fun decodeChars(key: Int, chars: CharArray): String {
    for (position in chars.indices) {
        val mask = when (position % 7) {
            0 -> 122
            1 -> 39
            2 -> 20
            3 -> 44
            4 -> 55
            5 -> 69
            else -> 78
        }
        chars[position] = (chars[position].code xor (key xor mask)).toChar()
    }
    return String(chars).intern()
}
