/*
 * Produces a 24 by 24 dp icon as a cached ImageVector, built on the first read: a rounded
 * rectangle with a triangular opening. It names the vector with strings[1], the second decoded
 * entry of this file's table. The file's initializer fills that table from a packed string using
 * one length char per chunk and two XOR steps.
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
 * Holds the built vector; the getter sets it once and then returns it unchanged.
 */
private var _youTube: ImageVector? = null

/**
 * You Tube
 */val Icon.YouTube: ImageVector
    get() {
        if (_youTube != null) {
            return _youTube!!
        }
        _youTube = ImageVector.Builder(
            name = strings[1],
            defaultWidth = 24.dp,
            defaultHeight = 24.dp,
            viewportWidth = 24f,
            viewportHeight = 24f,
        ).apply {
            // EvenOdd fill leaves any area that is enclosed an even number of times empty, so the
            // triangle subpath becomes a hole whichever way it is traced.
            path(
                fill = SolidColor(Color(0xFF19191C)),
                fillAlpha = 1f,
                stroke = null,
                strokeAlpha = 1f,
                strokeLineWidth = 0f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Miter,
                strokeLineMiter = 4f,
                pathFillType = PathFillType.EvenOdd,
            ) {
                // Outer outline: a rounded rectangle spanning roughly x 2 to 22 and y 4.5 to 19.5,
                // with straight vertical sides between y 11.19 and 12.81.
                moveTo(21.0054f, 5.6171f)
                curveTo(21.435f, 6.2502f, 21.7074f, 6.9766f, 21.7999f, 7.7361f)
                curveTo(21.9245f, 8.8829f, 21.9913f, 10.0353f, 22.0f, 11.1889f)
                verticalLineTo(12.8068f)
                curveTo(21.9913f, 13.9605f, 21.9245f, 15.113f, 21.7999f, 16.26f)
                curveTo(21.7071f, 17.0187f, 21.4347f, 17.7444f, 21.0054f, 18.3768f)
                curveTo(20.4906f, 18.9415f, 19.7656f, 19.2686f, 19.0016f, 19.2808f)
                curveTo(16.2026f, 19.4953f, 12.0f, 19.5028f, 12.0f, 19.5028f)
                curveTo(12.0f, 19.5028f, 6.7996f, 19.4521f, 5.1997f, 19.2882f)
                curveTo(4.376f, 19.2728f, 3.5885f, 18.9471f, 2.9946f, 18.3761f)
                curveTo(2.565f, 17.7438f, 2.2926f, 17.018f, 2.2001f, 16.2592f)
                curveTo(2.0754f, 15.1123f, 2.0087f, 13.9599f, 2.0f, 12.8063f)
                verticalLineTo(11.1883f)
                curveTo(2.0087f, 10.0349f, 2.0755f, 8.8827f, 2.2001f, 7.7361f)
                curveTo(2.2929f, 6.9767f, 2.5653f, 6.2503f, 2.9946f, 5.6171f)
                curveTo(3.5089f, 5.052f, 4.2344f, 4.7254f, 4.9984f, 4.7151f)
                curveTo(7.7969f, 4.4981f, 11.995f, 4.4981f, 11.995f, 4.4981f)
                horizontalLineTo(12.0044f)
                curveTo(12.0044f, 4.4981f, 16.2026f, 4.4981f, 19.0016f, 4.7151f)
                curveTo(19.7656f, 4.7253f, 20.4912f, 5.052f, 21.0054f, 5.6171f)
                close()
                // Right-pointing triangle with vertices (15.75, 12), (9.5, 8.25) and (9.5, 15.75).
                moveTo(15.7544f, 12.0002f)
                lineTo(9.5024f, 8.249f)
                verticalLineTo(15.7515f)
                lineTo(15.7544f, 12.0002f)
                close()
            }
        }.build()
        return _youTube!!
    }

// Packed string table: each entry after the first is preceded by a char holding its length.
@Suppress("SpellCheckingInspection", "UNCHECKED_CAST")
private val strings: Array<String> = run {
    // All slots begin as non-null strings, so a slot the loop never reaches still holds a string
    // when the array is cast at the end.
    val decoded = Array<String?>(2) { "" }
    var index = 0
    val packed = ""
    val length = packed.length
    // First chunk length; every later length is the code of the char just before its chunk.
    var chunkLength = 6
    var offset = -1
    while (true) {
        offset++
        decoded[index++] = decodeChars(73, unmaskSingleChar(packed.substring(offset, minOf(offset + chunkLength, packed.length))))
        offset += chunkLength
        if (offset >= length) {
            break
        }
        // A char's code gives the next chunk's length, so a single chunk can be at most 65535
        // chars long.
        chunkLength = packed[offset].code
    }
    // No element is null here, because each slot began as a string and was only replaced by
    // results of decodeChars.
    decoded as Array<String>
}

/**
 * Changes a chunk only when it is exactly one char long, XORing that char with 0x6f.
 */
private fun unmaskSingleChar(value: String): CharArray {
    val chars = value.toCharArray()
    if (chars.size == 1) {
        chars[0] = (chars[0].code xor 0x6f).toChar()
    }
    return chars
}

/**
 * The per-position masks repeat with period 7; since XOR is its own inverse, running a result
 * through again with the same key restores the input.
 */
private fun decodeChars(key: Int, chars: CharArray): String {
    for (position in chars.indices) {
        val mask = when (position % 7) {
            0 -> 4
            1 -> 40
            2 -> 54
            3 -> 69
            4 -> 48
            5 -> 13
            else -> 111
        }
        chars[position] = (chars[position].code xor (key xor mask)).toChar()
    }
    // intern returns the canonical pooled String, so equal decoded names share one instance.
    return String(chars).intern()
}
