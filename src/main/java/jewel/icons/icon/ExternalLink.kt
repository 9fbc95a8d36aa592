/*
 * Builds a 24 dp icon from three filled bars on a 24 by 24 viewport and exposes it as an extension
 * property on Icon, keeping it in a file-level cache after the first read. The icon's name is
 * taken from a private string table, which is filled once when the file is initialized by
 * splitting a source string into length-prefixed chunks and XOR-decoding each chunk. A file-level
 * boolean flag with a setter and two getters is also kept; the table initializer clears it.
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

val Icon.ExternalLink: ImageVector
    get() {
        // Reuses the vector stored by an earlier read, so the paths are not built again. The cache
        // has no lock.
        if (_externalLink != null) {
            return _externalLink!!
        }
        _externalLink = ImageVector.Builder(
            name = strings[0],
            defaultWidth = 24.0.dp,
            defaultHeight = 24.0.dp,
            viewportWidth = 24f,
            viewportHeight = 24f
        ).apply {
            // Top bar of the arrow head: a rectangle from x 8 to 18 and y 6 to 8.
            path(
                fill = SolidColor(Color(0xFF19191C)),
                fillAlpha = 1f,
                stroke = null,
                strokeAlpha = 1f,
                strokeLineWidth = 0f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Miter,
                strokeLineMiter = 4f,
                pathFillType = PathFillType.NonZero
            ) {
                moveTo(8f, 6f)
                horizontalLineToRelative(10f)
                verticalLineToRelative(2f)
                horizontalLineToRelative(-10f)
                close()
            }
            // Right bar of the arrow head: x 16 to 18 and y 6 to 16. It overlaps the top bar at
            // the corner (16..18, 6..8).
            path(
                fill = SolidColor(Color(0xFF19191C)),
                fillAlpha = 1f,
                stroke = null,
                strokeAlpha = 1f,
                strokeLineWidth = 0f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Miter,
                strokeLineMiter = 4f,
                pathFillType = PathFillType.NonZero
            ) {
                moveTo(16f, 16f)
                lineToRelative(0f, -10f)
                lineToRelative(2f, -0f)
                lineToRelative(0f, 10f)
                close()
            }
            // Diagonal shaft toward the top-right corner. Each side moves 11.1306 on both axes.
            // The (1.4142, 1.4142) step gives the shaft a perpendicular thickness of 2, because
            // its length is the square root of 2 times 1.4142, which is about 2.
            path(
                fill = SolidColor(Color(0xFF19191C)),
                fillAlpha = 1f,
                stroke = null,
                strokeAlpha = 1f,
                strokeLineWidth = 0f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Miter,
                strokeLineMiter = 4f,
                pathFillType = PathFillType.NonZero
            ) {
                moveTo(5.2285f, 17.2982f)
                lineToRelative(11.1306f, -11.1306f)
                lineToRelative(1.4142f, 1.4142f)
                lineToRelative(-11.1306f, 11.1306f)
                close()
            }
        }.build()
        return _externalLink!!
    }

/**
 * Null until the first read of ExternalLink. After that it holds the built vector for the life of
 * the process.
 */
private var _externalLink: ImageVector? = null

/**
 * Shared state for the three functions below. The string table initializer resets it to false.
 */
private var flag: Boolean = false

fun setFlag(value: Boolean) {
    flag = value
}

fun isFlagSet(): Boolean {
    return flag
}

fun isFlagClear(): Boolean {
    // Derived from isFlagSet, so the two functions always give opposite answers.
    return !isFlagSet()
}

// XORs each character with the key and a mask chosen by its position
private fun decodeString(
    key: Int,
    chars: CharArray
): String {
    for (i in chars.indices) {
        // The mask is picked by position modulo 7 and then XORed with the key. For example, index
        // 8 gives 8 % 7 = 1, so the mask is 6, and 85 xor 6 = 83 is applied to that character.
        chars[i] = (chars[i].code xor (key xor when(i % 7) {
            0 -> 5
            1 -> 6
            2 -> 94
            3 -> 88
            4 -> 72
            5 -> 50
            else -> 83
        })).toChar()
    }
    val result = chars.concatToString()
    // Returns the pooled canonical instance, so equal decoded strings share one object.
    return result.intern()
}

private fun decodeChars(
    text: String
): CharArray {
    val chars = text.toCharArray()
    // Only chunks of exactly one character get this extra XOR with 0x53, before decodeString
    // applies its own masks.
    if (chars.size == 1) {
        chars[0] = (chars[0].code xor 0x53).toChar()
    }
    return chars
}

// Each chunk's length is stored in the character that precedes it
private val strings = "".let { s->
    Array<String>(2) {
        // The first chunk's length is fixed here. Every later length is read from the character
        // just after the previous chunk.
        var chunkLength = 12
        val totalLength = "".length
        val decoded = mutableListOf<String>()
        setFlag(false)
        // Starting at -1 lets ++index make the first chunk begin at 0. The second substring
        // argument sees the already incremented index. With length 12, the chunk spans 0..11,
        // index becomes 12 (the next length character), and the next ++index starts that chunk at
        // 13.
        var index = -1
        while (true) {
            decoded.add(
                decodeString(
                    85,
                    decodeChars(
                        s.substring(++index, minOf(index + chunkLength, s.length))
                    )
                )
            )
            index += chunkLength
            if (index >= totalLength) break
            chunkLength = "".get(index).code
        }
        // The whole decode loop runs again for each of the two slots. Slot it takes chunk it, or
        // an empty string if there are fewer chunks.
        decoded.getOrElse(it) { "" }
    }
}
