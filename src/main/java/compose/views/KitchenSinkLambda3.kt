/*
 * Renders one primary button in a row, labelled with the second entry of a label table, and calls
 * skipToGroupEnd on the current composer when groupSkipFlag returned true. The table is built
 * once, when the object initializes, by cutting a packed string into chunks and running each chunk
 * through toXorChars and then decodeXorString.
 */
package compose.views

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.currentComposer
import jewel.Button

internal object KitchenSinkLambda3 {
    @Composable
    fun invoke(scope: RowScope) {
        val flag = groupSkipFlag()
        // The click handler is an empty lambda, so a press does nothing here.
        Button(buttonLabels[1], {}, primary = true)
        if (flag) {
            currentComposer.skipToGroupEnd()
        }
    }

    // The packed string holds length-prefixed chunks; the first chunk's length is fixed.
    private val buttonLabels: Array<String> = run {
        // Slots start as empty strings, and any slot the loop never fills keeps that value.
        val result = Array(2) { "" }
        val packed = ""
        var count = 0
        var chunkLength = 11
        var pos = -1
        while (true) {
            // pos starts at -1, so this first step lands on 0. Later steps move past the
            // one-character length prefix that comes before each following chunk.
            pos++
            result[count++] = decodeXorString(48, toXorChars(packed.substring(pos, minOf(pos + chunkLength, packed.length))))
            pos += chunkLength
            if (pos >= packed.length) break
            // The prefix character's code point becomes the next chunk length.
            chunkLength = packed[pos].code
        }
        result
    }

    private fun toXorChars(s: String): CharArray {
        val result = s.toCharArray()
        // Only one-character input gets this extra xor with 30. Longer input passes through
        // unchanged.
        if (result.size == 1) result[0] = (result[0].code xor 30).toChar()
        return result
    }

    private fun decodeXorString(key: Int, data: CharArray): String {
        for (i in data.indices) {
            // The mask repeats every seven characters, so index 7 uses the same mask as index 0.
            val mask = when (i % 7) {
                0 -> 124
                1 -> 40
                2 -> 106
                3 -> 63
                4 -> 117
                5 -> 101
                else -> 30
            }
            data[i] = (data[i].code xor (key xor mask)).toChar()
        }
        return String(data).intern()
    }
}
