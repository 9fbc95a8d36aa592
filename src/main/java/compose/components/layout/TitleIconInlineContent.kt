/*
 * Builds the inline-content map that puts an icon inside text. The map's key is one entry of a
 * string table, which is unscrambled once when the file loads. The map's single value reserves a
 * slot for the icon and the gap before it, then draws a Spacer and a Resizer holding the caller's
 * icon.
 */
package compose.components.layout

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.Placeholder
import androidx.compose.ui.text.PlaceholderVerticalAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import jewel.getUnit

/**
 * The placeholder reads this value as sp and the Resizer reads it as dp.
 */
private val TitleIconPlaceholderSize = 44F

private val strings = decodeEncodedStrings()

/**
 * The placeholder width adds the spacer to the icon size. For example, an 8dp spacer gives a 52sp
 * by 44sp slot.
 */
fun getTitleIconContent(
    spacer: Dp = getUnit(.75),
    icon: @Composable (textPlaceHolderId: String) -> Unit
): Map<String, InlineTextContent> {
    val titleIconPlaceHolder = strings[21]
    return mapOf<String, InlineTextContent>(titleIconPlaceHolder to InlineTextContent(
        placeholder = Placeholder(
            width = (spacer.value + TitleIconPlaceholderSize).sp,
            height = TitleIconPlaceholderSize.sp,
            placeholderVerticalAlign = PlaceholderVerticalAlign.TextCenter
        )
    ) {
        Row(verticalAlignment = Alignment.Top) {
            // The spacer comes first, so the gap falls inside the reserved width and before the
            // icon.
            Spacer(modifier = Modifier.width(spacer))
            Resizer(size = TitleIconPlaceholderSize.dp) {
                icon(it)
            }
        }

    })
}

    fun toScrambledChars(s: String): CharArray {
        return s.toCharArray().let {
            // Only a one-character string is changed here. Its character is XORed with 127, and
            // longer strings pass through unchanged.
            if (it.size == 1) it[0] = it[0].code.xor(127).toChar()
            it
        }
    }
    /**
     * Each character is XORed, in place, with the key combined with a value that cycles by
     * position modulo 7. The result is interned.
     */
    fun unscrambleString(key: Int, scrambledChars: CharArray): String {
        for (j in scrambledChars.indices) {
            scrambledChars[j] =
                scrambledChars[j].code.xor(((key xor when (j % 7) {
                    0 -> 75
                    1 -> 85
                    2 -> 74
                    3 -> 77
                    4 -> 41
                    5 -> 125
                    else -> 127
                })).toInt()).toChar()
        }
        return String(scrambledChars).intern()
    }

private fun decodeEncodedStrings(): Array<String> {
    val result = ArrayList<String>()
    // Each segment is a run of entries; every entry after the first is prefixed by a char holding its length
    for ((data, code, firstLength) in listOf(Triple("", 81, 50), Triple("", 103, 28))) {
        if (data.isEmpty()) { repeat(22) { result.add("") }; continue }
        var groupSize = firstLength
        var offset = 0
        while (true) {
            result.add(
                unscrambleString(
                    key = code,
                    scrambledChars = toScrambledChars(data.substring(offset, offset + groupSize))
                )
            )
            offset += groupSize
            if (offset >= data.length) {
                break
            }
            // After the first entry, each entry is preceded by one character whose code is that
            // entry's length. The increment then skips that character. For example, with a first
            // length of 50, data[50] holds the next length and that entry starts at offset 51.
            groupSize = data[offset].code
            offset++
        }
    }
    return result.toTypedArray()
}
