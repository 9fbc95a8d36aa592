/*
 * Holds shared layout values for list items: a content padding built from a vertical padding and
 * the app-wide horizontal padding, a title icon size, and a spacer composable. A private string
 * table is built once when the file loads, and one of its entries becomes the title icon content
 * key.
 */
package compose.components.layout

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import jewel.getUnit
import unnamed.APP_HORIZONTAL_PADDING

private val stringTable: Array<String> = decodeStringTable()

/**
 * Reads slot 8, so the table must already be filled when this initializer runs.
 */
private val TitleIconContentKey: String = stringTable[8]

// Builds the string table from its encoded chunks; each chunk's length is stored in the char before it.
private fun decodeStringTable(): Array<String> {
    val table = Array<String?>(37) { "" }
    var index = 0
    var data = ""
    var length = ""
        .length
    var chunkLength = '\u0018'.code
    var offset = -1
    outer@ while (true) {
        // The first data block is read with key 23 and the second with key 102; the table returns
        // once the second block runs out.
        var key = 23
        // The increment skips the length character that comes before each chunk.
        offset++
        var chunk = data.substring(offset, minOf(offset + chunkLength, data.length))
        var stage = -1
        while (true) {
            val decoded = unscrambleString(key, toScrambledChars(chunk))
            when (stage) {
                0 -> {
                    table[index++] = decoded
                    offset += chunkLength
                    if (offset < length) {
                        chunkLength = data[offset].code
                    } else {
                        @Suppress("UNCHECKED_CAST")
                        return table as Array<String>
                    }
                }
                else -> {
                    table[index++] = decoded
                    offset += chunkLength
                    if (offset < length) {
                        chunkLength = data[offset].code
                        continue@outer
                    }
                    // Moving to the second block resets offset to -1, so the next increment starts
                    // at index 0.
                    data = ""
                    length = ""
                        .length
                    chunkLength = '%'.code
                    offset = -1
                }
            }
            key = 102
            offset++
            chunk = data.substring(offset, minOf(offset + chunkLength, data.length))
            stage = 0
        }
    }
}

val DefaultItemVerticalPadding = getUnit(1)
val DefaultItemHorizontalPadding = APP_HORIZONTAL_PADDING

val DefaultItemContentPadding = PaddingValues(
    horizontal = DefaultItemHorizontalPadding,
    vertical = DefaultItemVerticalPadding
)
val ItemTitleIconSize = getUnit(1.5)

/**
 * Only the width is set, so the spacer adds horizontal space without adding any height.
 */
@Composable
fun ItemHorizontalDelimiter() {
    Spacer(Modifier.width(getUnit(0.5)))
}
