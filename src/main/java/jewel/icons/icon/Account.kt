/*
 * Defines the Account icon as a 24 by 24 dp ImageVector over a 24-unit viewport, built on first
 * read and cached in _account. Its name comes from accountStrings, which is filled once when the
 * file loads: a packed string is split into chunks, and each chunk goes through maskAccountChars
 * and then decodeAccountString. The icon is two filled paths in one dark colour: a round head and
 * a body with a rounded top.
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

public val Icon.Account: ImageVector
    get() {
        if (_account != null) {
            return _account!!
        }
        // The name is slot 0 of accountStrings, and the !! throws if that slot is null.
        _account = ImageVector.Builder(
            name = accountStrings[0]!!,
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
                // The four cubic curves approximate a circle of radius 2.5 centred at (12, 6.5);
                // the control offset 1.3807 is about 2.5 × 0.5523.
                moveTo(14.5f, 6.5f)
                curveTo(14.5f, 7.8807f, 13.3807f, 9.0f, 12.0f, 9.0f)
                curveTo(10.6193f, 9.0f, 9.5f, 7.8807f, 9.5f, 6.5f)
                curveTo(9.5f, 5.1193f, 10.6193f, 4.0f, 12.0f, 4.0f)
                curveTo(13.3807f, 4.0f, 14.5f, 5.1193f, 14.5f, 6.5f)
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
                // Each top corner of the body is a quarter circle of radius 4, since 4 × 0.5523 ≈
                // 2.2091; the sides then run straight down to a flat bottom at y = 22.
                moveTo(5.0f, 15.0f)
                curveTo(5.0f, 12.7909f, 6.7909f, 11.0f, 9.0f, 11.0f)
                horizontalLineTo(15.0f)
                curveTo(17.2091f, 11.0f, 19.0f, 12.7909f, 19.0f, 15.0f)
                verticalLineTo(22.0f)
                horizontalLineTo(5.0f)
                verticalLineTo(15.0f)
                close()
            }
        }.build()
        return _account!!
    }

private var _account: ImageVector? = null

// Strings are kept masked in length-prefixed chunks and unmasked when the file loads.
private val accountStrings: Array<String?> = run {
    val decoded = Array<String?>(2) { "" }
    var index = 0
    val packed = ""
    val length = packed.length
    // Only the first chunk length is fixed. After each chunk, the next character's code is read as
    // the length of the following chunk.
    var chunkLength = 7
    // Starting at -1 lets the increment at the top of the loop land on 0 for the first chunk and
    // step over the length character before each later chunk. For example, the first chunk covers
    // 0..6, the length character sits at 7, and the next chunk starts at 8.
    var offset = -1
    while (true) {
        offset++
        decoded[index++] = decodeAccountString(114, maskAccountChars(packed.substring(offset, minOf(offset + chunkLength, packed.length))))
        offset += chunkLength
        if (offset >= length) {
            break
        }
        chunkLength = packed[offset].code
    }
    decoded
}

/**
 * Only a one-character chunk gets this extra xor; longer chunks pass through unchanged.
 */
private fun maskAccountChars(s: String): CharArray {
    val chars = s.toCharArray()
    if (chars.size == 1) {
        chars[0] = (chars[0].code xor 0x15).toChar()
    }
    return chars
}

/**
 * Each character is xored with key xor a per-position value, so the pattern repeats every seven
 * characters. Because xor undoes itself, the same call both masks and unmasks, and intern hands
 * back the pooled copy of the result.
 */
private fun decodeAccountString(key: Int, chars: CharArray): String {
    for (i in chars.indices) {
        // The position picks the table entry: for example, index 8 gives 8 % 7 = 1 and so the
        // second value.
        val mix = when (i % 7) {
            0 -> 85
            1 -> 111
            2 -> 43
            3 -> 2
            4 -> 104
            5 -> 26
            else -> 21
        }
        chars[i] = (chars[i].code xor (key xor mix)).toChar()
    }
    return String(chars).intern()
}
