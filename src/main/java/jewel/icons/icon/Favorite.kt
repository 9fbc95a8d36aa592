/*
 * Builds a 24 dp filled five-pointed star icon as an extension property on Icon, caching it in a
 * file-level variable after the first read. Its name is read from a private two-slot string table,
 * filled once at file initialization by splitting a source string into chunks and XOR-decoding
 * them with masks and a key specific to this file. The helpers are private, so they do not clash
 * with the same-named helpers in sibling icon files.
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

val Icon.Favorite: ImageVector
    get() {
        // Returns the cached vector on every read after the first.
        if (_favorite != null) {
            return _favorite!!
        }
        _favorite = ImageVector.Builder(
            name = strings[1],
            defaultWidth = 24.0.dp,
            defaultHeight = 24.0.dp,
            viewportWidth = 24f,
            viewportHeight = 24f
        ).apply {
            // One closed outline with even-odd fill. The points are joined by straight edges, and
            // the tips are rounded with pairs of cubic curves, for example the top tip around (12,
            // 2) and the lower tips near y 20.9. Because the shape does not cross itself, even-odd
            // fills it solid.
            path(
                fill = SolidColor(Color(0xFF19191C)),
                fillAlpha = 1f,
                stroke = null,
                strokeAlpha = 1f,
                strokeLineWidth = 0f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Miter,
                strokeLineMiter = 4f,
                pathFillType = PathFillType.EvenOdd
            ) {
                moveTo(12.4749f, 2.3352f)
                lineTo(14.7517f, 9.0013f)
                horizontalLineTo(21.4987f)
                curveTo(21.7136f, 8.9984f, 21.9058f, 9.1319f, 21.9742f, 9.3316f)
                curveTo(22.0427f, 9.5313f, 21.9717f, 9.7515f, 21.7986f, 9.8764f)
                lineTo(16.2291f, 13.9504f)
                lineTo(18.3353f, 20.3559f)
                curveTo(18.4028f, 20.5586f, 18.3292f, 20.7809f, 18.1532f, 20.9062f)
                curveTo(17.9771f, 21.0315f, 17.7388f, 21.0312f, 17.563f, 20.9056f)
                lineTo(11.9995f, 16.9624f)
                lineTo(6.436f, 20.9056f)
                curveTo(6.2602f, 21.0304f, 6.0225f, 21.0302f, 5.8469f, 20.9051f)
                curveTo(5.6713f, 20.78f, 5.5978f, 20.5583f, 5.6647f, 20.3559f)
                lineTo(7.7709f, 13.9504f)
                lineTo(2.2014f, 9.8764f)
                curveTo(2.0283f, 9.7515f, 1.9573f, 9.5313f, 2.0258f, 9.3316f)
                curveTo(2.0942f, 9.1319f, 2.2864f, 8.9984f, 2.5013f, 9.0013f)
                horizontalLineTo(9.2473f)
                lineTo(11.5241f, 2.3352f)
                curveTo(11.5927f, 2.1349f, 11.784f, 2f, 11.9995f, 2f)
                curveTo(12.215f, 2f, 12.4063f, 2.1349f, 12.4749f, 2.3352f)
                close()
            }
        }.build()
        return _favorite!!
    }

/**
 * Backing cache for Favorite, null until the getter first runs.
 */
private var _favorite: ImageVector? = null

// XORs each character with the key and a mask chosen by its position
private fun decodeString(
    key: Int,
    chars: CharArray
): String {
    for (i in chars.indices) {
        // This file uses its own seven masks with key 120. At index 0 the mask is 97, and 120 xor
        // 97 = 25 is XORed into that character.
        chars[i] = (chars[i].code xor (key xor when(i % 7) {
            0 -> 97
            1 -> 80
            2 -> 108
            3 -> 64
            4 -> 18
            5 -> 68
            else -> 84
        })).toChar()
    }
    val result = chars.concatToString()
    return result.intern()
}

private fun decodeChars(
    text: String
): CharArray {
    val chars = text.toCharArray()
    // Only one-character chunks get this extra XOR with 0x54.
    if (chars.size == 1) {
        chars[0] = (chars[0].code xor 0x54).toChar()
    }
    return chars
}

// Each chunk's length is stored in the character that precedes it
private val strings = "".let { s->
    Array<String>(2) {
        // Fixed length of the first chunk. Each later length comes from the character right after
        // the preceding chunk.
        var chunkLength = 6
        val totalLength = "".length
        val decoded = mutableListOf<String>()
        // -1 plus the pre-increment starts the first chunk at 0. After index += chunkLength, index
        // sits on the next length character, which the next ++index skips.
        var index = -1
        while (true) {
            decoded.add(
                decodeString(
                    120,
                    decodeChars(
                        s.substring(++index, minOf(index + chunkLength, s.length))
                    )
                )
            )
            index += chunkLength
            if (index >= totalLength) break
            chunkLength = "".get(index).code
        }
        // Each slot reruns the decode loop and keeps only its own chunk, falling back to an empty
        // string.
        decoded.getOrElse(it) { "" }
    }
}
