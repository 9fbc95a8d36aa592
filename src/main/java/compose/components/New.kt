/*
 * Draws "new" badges: a padded text label and a small round dot, both coloured from the
 * new-indicator composition locals. The label's default text comes from a table filled once at
 * load time by unpacking chunks, XOR-decoding each one and passing it through the current
 * translator.
 */
package compose.components

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CornerSize
import androidx.compose.material.LocalTextStyle
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Modifier
import com.jetbrains.toolbox.demo.LocalI18n
import jewel.getUnit
import unnamed.NEW_INDICATOR_BACKGROUND
import unnamed.NEW_INDICATOR_CONTENT_COLOR

// Encoded string table; the label's default text is looked up from it.
private val strings: Array<String> = run {
    val elements: Array<String> = Array(5, { "" })
    // The second pass starts at the slot the first pass returned, so both sources share one
    // five-slot array; more chunks than slots would throw ArrayIndexOutOfBoundsException.
    val count = unpackStrings("", 3, 16, elements, 0)
    unpackStrings("", 28, 114, elements, count)
    elements
}

// Splits a length-prefixed packed string into decoded entries, returning the next free slot.
private fun unpackStrings(packed: String, firstLength: Int, key: Int, target: Array<String>, start: Int): Int {
    var count = start
    var length = firstLength
    var index = -1
    while (true) {
        index += 1
        target[count++] = decode(key, prepareChars(packed.substring(index, minOf(index + length, packed.length))))
        index += length
        if (index >= packed.length) return count
        // The character after each chunk holds the next chunk's length as its code, and the next
        // loop steps index past it.
        length = packed[index].code
    }
}

private fun prepareChars(value: String): CharArray {
    val chars = value.toCharArray()
    if (chars.size == 1) {
        chars[0] = (chars[0].code xor 0x25).toChar()
    }
    return chars
}

private fun decode(key: Int, chars: CharArray): String {
    for (i in chars.indices) {
        // The mask repeats every seven positions. For example, position 8 gives 8 % 7 = 1 and mask
        // 66, so that char is XORed with key xor 66.
        val mask = when (i % 7) {
            0 -> 116
            1 -> 66
            2 -> 49
            3 -> 115
            4 -> 68
            5 -> 38
            else -> 37
        }
        chars[i] = (chars[i].code xor (key xor mask)).toChar()
    }
    return String(chars).intern()
}

@Composable
fun NewLabel(
    modifier: Modifier = Modifier,
    text: String = LocalI18n.current.tr(strings[0]),
) {
    Surface(
        modifier = modifier,
        shape = MaterialTheme.shapes.small,
        color = NEW_INDICATOR_BACKGROUND.current,
        contentColor = NEW_INDICATOR_CONTENT_COLOR.current,
    ) {
        CompositionLocalProvider(LocalTextStyle provides MaterialTheme.typography.body2) {
            Text(
                text = text,
                modifier = Modifier.padding(horizontal = getUnit(0.75), vertical = getUnit(0.25)),
            )
        }
    }
}

@Composable
fun NewIndicator(modifier: Modifier = Modifier) {
    Surface(
        modifier = modifier.size(getUnit(1)),
        shape = MaterialTheme.shapes.small.copy(CornerSize(50)),
        color = NEW_INDICATOR_BACKGROUND.current,
    ) {
    }
}
