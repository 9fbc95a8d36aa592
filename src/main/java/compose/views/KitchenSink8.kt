/*
 * Renders a three-option theme toggle group whose labels come from a table filled once when the
 * object initializes. The composable keeps the chosen Theme in remembered state, starting at
 * Light, and its callback writes each new choice back. decodeLabels splits each packed string into
 * segments, runs each through prepare and then decode, and stores them in order.
 */
package compose.views

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue

import com.jetbrains.toolbox.datamodel.Theme

import compose.jewel.ToggleButtonGroup
import compose.jewel.ToggleButtonItem

object KitchenSink8 {
    /**
     * Filled during object initialization, so it is ready before any composition reads it; only
     * indices 1, 4 and 5 are read.
     */
    private var labels: Array<String> = decodeLabels()

    @Composable
    operator fun invoke(scope: RowScope) {
        var selected by remember { mutableStateOf(Theme.Light) }
        val items = listOf(
            ToggleButtonItem(Theme.Light, labels[1]),
            ToggleButtonItem(Theme.System, labels[4]),
            ToggleButtonItem(Theme.Dark, labels[5]),
        )
        ToggleButtonGroup(selected, items, { selected = it })
    }

    // Unpacks the length-prefixed, xor-encoded label table.
    private fun decodeLabels(): Array<String> {
        val result = Array<String?>(6) { "" }
        var count = 0
        for ((packed, firstLength, key) in listOf(Triple("", 11, 107), Triple("", 6, 9))) {
            var length = firstLength
            var index = -1
            while (true) {
                // The index starts at -1 so the first segment begins at 0, and each later
                // increment skips the char holding the next segment's length.
                index++
                result[count++] = decode(key, prepare(packed.substring(index, minOf(index + length, packed.length))))
                index += length
                if (index >= packed.length) break
                length = packed[index].code
            }
        }
        @Suppress("UNCHECKED_CAST")
        return result as Array<String>
    }

    private fun prepare(text: String): CharArray {
        val chars = text.toCharArray()
        if (chars.size == 1) {
            chars[0] = (chars[0].code xor 0x69).toChar()
        }
        return chars
    }

    private fun decode(key: Int, chars: CharArray): String {
        for (i in chars.indices) {
            // The mask repeats every seven chars and is xored with the key before it is applied.
            val mask = when (i % 7) {
                0 -> 73
                1 -> 74
                2 -> 89
                3 -> 42
                4 -> 105
                5 -> 100
                else -> 105
            }
            chars[i] = (chars[i].code xor (key xor mask)).toChar()
        }
        return String(chars).intern()
    }
}
