/*
 * Renders one link button with an empty click handler and the second decoded label. The array is
 * built once, when the object initializes, and the composable only reads it.
 */
package compose.views

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import compose.components.LinkButton

object KitchenSinkLinkButton7 {
    @Composable
    fun invoke(scope: RowScope) {
        LinkButton(
            onClick = {},
            text = labels[1],
        )
    }

    // Labels are stored as length-prefixed encoded chunks.
    @Suppress("UNCHECKED_CAST")
    private val labels: Array<String> = run {
        // The array has two slots, which are filled in chunk order through index.
        val decoded = Array<String?>(2) { "" }
        var index = 0
        val encoded = ""
        val length = encoded.length
        var chunkLength = 11
        var offset = -1
        while (true) {
            offset++
            decoded[index++] = decode(38, prepare(encoded.substring(offset, minOf(offset + chunkLength, encoded.length))))
            offset += chunkLength
            if (offset >= length) {
                break
            }
            // The prefix is a single character whose code is read as a length, so one prefix can
            // state a length of up to 65535.
            chunkLength = encoded[offset].code
        }
        decoded as Array<String>
    }

    private fun prepare(text: String): CharArray {
        val chars = text.toCharArray()
        if (chars.size == 1) {
            chars[0] = (chars[0].code xor 124).toChar()
        }
        return chars
    }

    private fun decode(key: Int, chars: CharArray): String {
        for (i in chars.indices) {
            val mask = when (i % 7) {
                0 -> 33
                1 -> 74
                2 -> 53
                3 -> 48
                4 -> 91
                5 -> 23
                else -> 124
            }
            // With key 38, position 0 uses 38 xor 33, which is 7.
            chars[i] = (chars[i].code xor (key xor mask)).toChar()
        }
        return String(chars).intern()
    }
}
