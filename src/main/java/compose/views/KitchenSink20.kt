/*
 * Shows a text input bound to remembered state, with secondary text below that repeats what was
 * typed after a fixed prefix, or shows a fallback when nothing is typed. Every label comes from a
 * table of 12 strings in a private object. The table is built once, the first time any label is
 * read, by decoding two packed literals chunk by chunk.
 */
package compose.views

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import compose.components.decorations.SecondaryText

import jewel.Input
import jewel.getUnit

@Composable
fun RowScope.kotlin20Compliance() {
    var text by remember { mutableStateOf("") }

    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Input(
            value = text,
            onChange = { text = it },
            placeholder = String.compliance(7),
            label = String.compliance(3),
        )

        Spacer(modifier = Modifier.height(0.75.getUnit()))

        // ifEmpty picks entry 0 only for an empty value; otherwise it shows entry 6 followed by
        // the typed text.
        SecondaryText(String.compliance(6) + text.ifEmpty { String.compliance(0) })
    }
}

/**
 * Index must be 0 to 11 or the array read throws; the first call triggers the object's one-time
 * decode.
 */
private fun String.Companion.compliance(index: Int): String {
    return KitchenSink20.strings[index]
}

private object KitchenSink20 {
    val strings: Array<String> = decodeStrings()

    // Unpacks the string table: two packed literals, each a run of length-prefixed chunks
    // decoded with its own key.
    @Suppress("UNCHECKED_CAST")
    private fun decodeStrings(): Array<String> {
        // Slots start as "" rather than null, so the later cast holds; a thirteenth chunk would
        // overflow.
        val result = Array<String?>(12) { "" }
        var count = 0
        var packed = ""
        var length = packed.length
        var chunkLength = 3
        var key = 3
        var index = -1
        var secondPart = false
        while (true) {
            // Moves past the length char; after a 3-char chunk at 0..2, the char at 3 gives the
            // next length.
            index++
            result[count++] = decode(key, prepare(packed.substring(index, minOf(index + chunkLength, packed.length))))
            index += chunkLength
            if (index < length) {
                chunkLength = packed[index].code
                continue
            }
            // Two passes only: the first switches to the second literal and key, and the second
            // ends the loop.
            if (secondPart) break
            packed = ""
            length = packed.length
            chunkLength = 11
            key = 57
            index = -1
            secondPart = true
        }
        return result as Array<String>
    }

    private fun prepare(value: String): CharArray {
        val chars = value.toCharArray()
        // A one-char chunk gets an extra XOR with 0x1b before decoding.
        if (chars.size == 1) {
            chars[0] = (chars[0].code xor 0x1b).toChar()
        }
        return chars
    }

    private fun decode(key: Int, chars: CharArray): String {
        for (position in chars.indices) {
            // The mask cycles with position mod 7; for example, position 9 gives mask 127, and
            // with key 3 each char is XORed with 124.
            val mask = when (position % 7) {
                0 -> 37
                1 -> 68
                2 -> 127
                3 -> 10
                4 -> 86
                5 -> 40
                else -> 27
            }
            chars[position] = (chars[position].code xor (key xor mask)).toChar()
        }
        return String(chars).intern()
    }
}
