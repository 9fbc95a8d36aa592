/*
 * Builds a 16×16 dp vector image as a lazily cached extension property on Icon, filled with opaque
 * black from one path with three subpaths. The first read builds the ImageVector and stores it in
 * a file-private field, and later reads return the stored instance. The image name comes from a
 * file-private string table filled when the file's class initializes. The table is built by
 * splitting the data into chunks, applying an extra XOR to single-character chunks and XORing each
 * character by its position.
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

public val Icon.Lock: ImageVector
    get() {
        // Cache hit: the builder runs only while the field is still null.
        if (_lock != null) {
            return _lock!!
        }
        // Index 1 must exist in the two-slot table; every slot holds a non-null String, so the !!
        // does not throw.
        _lock = Builder(name = strings[1]!!, defaultWidth = 16.0.dp, defaultHeight =
                16.0.dp, viewportWidth = 16.0f, viewportHeight = 16.0f).apply {
            path(fill = SolidColor(Color(0xFF000000)), stroke = null, strokeLineWidth =
                    0.0f, strokeLineCap = Butt, strokeLineJoin = Miter,
                    strokeLineMiter = 4.0f, pathFillType = NonZero) {
                // Outer outline: a body 12 wide from y 6 to 15, topped by two arcs of radius 3.75
                // whose ends meet 0.52 apart at y 0.
                moveTo(12.0f, 6.0f)
                lineTo(12.0f, 3.74f)
                arcTo(3.75f, 3.75f, 0.0f, false, false, 8.26f, 0.0f)
                lineTo(7.74f, 0.0f)
                arcTo(3.75f, 3.75f, 0.0f, false, false, 4.0f, 3.74f)
                lineTo(4.0f, 6.0f)
                lineTo(2.0f, 6.0f)
                verticalLineToRelative(9.0f)
                lineTo(14.0f, 15.0f)
                lineTo(14.0f, 6.0f)
                close()
                // Small slot 1.4 wide from y 8 to 12, with a round end of radius 0.7 drawn as a
                // large arc.
                moveTo(8.7f, 12.0f)
                arcToRelative(0.7f, 0.7f, 0.0f, true, true, -1.4f, 0.0f)
                lineTo(7.3f, 8.0f)
                lineTo(8.7f, 8.0f)
                close()
                // Inner opening of the upper loop, 5.2 wide, bounded by arcs of radius 2.34 that
                // reach up to y 1.4.
                moveTo(10.6f, 6.0f)
                lineTo(5.4f, 6.0f)
                lineTo(5.4f, 3.74f)
                arcTo(2.34f, 2.34f, 0.0f, false, true, 7.74f, 1.4f)
                horizontalLineToRelative(0.52f)
                arcTo(2.34f, 2.34f, 0.0f, false, true, 10.6f, 3.74f)
                close()
            }
        }
        .build()
        return _lock!!
    }

private var _lock: ImageVector? = null

// Decodes the file's string table from length-prefixed chunks.
private val strings: Array<String?> = run {
    // Only two slots exist, so a third chunk would throw an index error.
    val decoded = Array<String?>(2) { "" }
    var index = 0
    val data = ""
    val length = data.length
    var chunkLength = '\u0006'.code
    // Starts at -1 so the first increment lands on the first chunk's start; after that, the
    // increment skips each length-prefix character.
    var offset = -1
    while (true) {
        offset++
        decoded[index++] = xorDecode(60, unmask(data.substring(offset, minOf(offset + chunkLength, data.length))))
        offset += chunkLength
        if (offset >= length) {
            break
        }
        // The character after each chunk holds the next chunk's length as its code.
        chunkLength = data[offset].code
    }
    decoded
}

private fun unmask(text: String): CharArray {
    val chars = text.toCharArray()
    // Only one-character chunks get this extra XOR; longer chunks pass through unchanged.
    if (chars.size == 1) {
        chars[0] = (chars[0].code xor 0x5b).toChar()
    }
    return chars
}

private fun xorDecode(key: Int, chars: CharArray): String {
    for (position in chars.indices) {
        // The mask repeats every 7 characters; with key 60, position 0 uses 60 xor 39 = 27 and
        // position 8 uses 60 xor 120 = 68.
        val mask = when (position % 7) {
            0 -> 39
            1 -> 120
            2 -> 40
            3 -> 89
            4 -> 46
            5 -> 111
            else -> 91
        }
        chars[position] = (chars[position].code xor (key xor mask)).toChar()
    }
    // Interned so that equal names share one instance.
    return String(chars).intern()
}
