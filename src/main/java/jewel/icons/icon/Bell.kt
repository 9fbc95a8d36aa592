/*
 * Defines the Bell icon as a 24 by 24 dp ImageVector over a 24-unit viewport, built on first read
 * and cached in _bell. Its name is read from bellStrings, which is filled once when the file loads
 * by the same chunk-splitting scheme as Account, but with its own first-chunk length, key,
 * single-character mask and position table. The shape is two filled paths: the bell body and a
 * clapper below it.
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

public val Icon.Bell: ImageVector
    get() {
        if (_bell != null) {
            return _bell!!
        }
        // The name comes from slot 1, not slot 0, and !! throws if that slot is null.
        _bell = ImageVector.Builder(
            name = bellStrings[1]!!,
            defaultWidth = 24.0.dp,
            defaultHeight = 24.0.dp,
            viewportWidth = 24f,
            viewportHeight = 24f,
        ).apply {
            path(
                fill = SolidColor(Color(0xFF_19_19_1C)),
                fillAlpha = 1f,
                stroke = null,
                strokeAlpha = 1f,
                strokeLineWidth = 0f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Miter,
                strokeLineMiter = 4f,
                pathFillType = PathFillType.NonZero,
            ) {
                // The sides slope from the shoulders at y ≈ 5.83 out to the base corners at x = 4
                // and x = 20 on y = 17, and two curves close the top at the apex (12, 3).
                moveTo(7.991f, 5.8252f)
                lineTo(4.0f, 17.0f)
                horizontalLineTo(20.0f)
                lineTo(16.009f, 5.8252f)
                curveTo(15.4039f, 4.131f, 13.7991f, 3.0f, 12.0f, 3.0f)
                curveTo(10.2009f, 3.0f, 8.5961f, 4.131f, 7.991f, 5.8252f)
                close()
            }
            path(
                fill = SolidColor(Color(0xFF_19_19_1C)),
                fillAlpha = 1f,
                stroke = null,
                strokeAlpha = 1f,
                strokeLineWidth = 0f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Miter,
                strokeLineMiter = 4f,
                pathFillType = PathFillType.NonZero,
            ) {
                // The clapper is a flat-topped cap from x = 9 to x = 15 at y = 19, and its curved
                // underside dips to about y = 21.92 at the centre.
                moveTo(12.0f, 21.9231f)
                curveTo(10.3645f, 21.944f, 9.0215f, 20.6355f, 9.0f, 19.0f)
                horizontalLineTo(15.0f)
                curveTo(14.9785f, 20.6355f, 13.6355f, 21.944f, 12.0f, 21.9231f)
                close()
            }
        }.build()
        return _bell!!
    }

private var _bell: ImageVector? = null

// Strings are kept masked in length-prefixed chunks and unmasked when the file loads.
private val bellStrings: Array<String?> = run {
    val decoded = Array<String?>(2) { "" }
    var index = 0
    val packed = ""
    val length = packed.length
    // This first length is six, one less than Account's. Each later length is read from the
    // character that follows a chunk.
    var chunkLength = 6
    var offset = -1
    while (true) {
        offset++
        decoded[index++] = decodeBellString(9, maskBellChars(packed.substring(offset, minOf(offset + chunkLength, packed.length))))
        offset += chunkLength
        // The loop ends as soon as the offset passes the last character, so a string that ends
        // exactly on a chunk boundary reads no further length character.
        if (offset >= length) {
            break
        }
        chunkLength = packed[offset].code
    }
    decoded
}

/**
 * Only one-character chunks are changed here, with a different constant from Account's, so the two
 * files' chunks cannot be swapped.
 */
private fun maskBellChars(s: String): CharArray {
    val chars = s.toCharArray()
    if (chars.size == 1) {
        chars[0] = (chars[0].code xor 0x2e).toChar()
    }
    return chars
}

/**
 * Each character is xored with key xor a value chosen by its position mod 7; running the function
 * twice gives back the input. The result is interned so that equal names share one instance.
 */
private fun decodeBellString(key: Int, chars: CharArray): String {
    for (i in chars.indices) {
        val mix = when (i % 7) {
            0 -> 86
            1 -> 66
            2 -> 72
            3 -> 33
            4 -> 54
            5 -> 65
            else -> 46
        }
        chars[i] = (chars[i].code xor (key xor mix)).toChar()
    }
    return String(chars).intern()
}
