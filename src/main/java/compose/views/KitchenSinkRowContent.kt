/*
 * Lays out one horizontal row with a label, a ten-item pager and two link buttons, all tied to one
 * remembered page index. Each click handler is a remembered object wrapping that same state, so
 * the pager and both links read and change one shared page. The label text comes from a companion
 * string table that is decoded once, when the class loads.
 */
package compose.views

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import compose.components.LinkButton
import compose.components.WizardPager

import jewel.Label
import jewel.getUnit

internal class KitchenSinkRowContent {

    @Composable
    fun RowScope.Content() {
        // Passed both to the pager and to the second link's handler, so the two agree on how many
        // pages exist.
        val itemCount = 10
        // The page index survives recomposition and starts at page 0.
        val currentPage = remember { mutableStateOf(0) }

        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Reads entry 7 of the eleven-entry decoded table.
            Label(text = strings[7])

            Spacer(modifier = Modifier.width(getUnit(1)))

            WizardPager(
                selectedIndex = currentPage.value,
                count = itemCount,
                false,
                onClick = remember(currentPage) { KitchenSinkWizardChange(currentPage) }
            )

            Spacer(modifier = Modifier.width(getUnit(2)))

            LinkButton(
                text = "",
                onClick = remember(currentPage) { KitchenSinkLinkClick(currentPage) }
            )

            Spacer(modifier = Modifier.width(getUnit(1)))

            LinkButton(
                text = "",
                onClick = remember(currentPage, itemCount) { KitchenSinkLinkOpen(itemCount, currentPage) }
            )
        }
    }

    companion object {
        private val strings: Array<String> = decodeStrings()

        // Strings are kept as two XOR-encoded blobs of length-prefixed chunks and decoded once on class load.
        private fun decodeStrings(): Array<String> {
            val result = Array<String?>(11) { "" }
            // Advances once per decoded chunk across both passes.
            var count = 0
            var packed = ""
            var packedLength = packed.length
            // Length of the first chunk only; each later length is read from the character just
            // after the previous chunk.
            var chunkLength = '!'.code
            var offset = -1
            var key = 25
            var secondPass = false
            while (true) {
                // Skips the length character: with a length of 3, the chunk spans 0 to 2, index 3
                // holds the next length and reading resumes at 4.
                offset++
                val chunk = packed.substring(offset, minOf(offset + chunkLength, packed.length))
                result[count++] = decodeString(key, decodeChars(chunk))
                offset += chunkLength
                if (offset < packedLength) {
                    chunkLength = packed[offset].code
                    continue
                }
                // When the first blob runs out, the state resets for the second blob with its own
                // first length and key, and the end of the second blob stops the loop.
                if (secondPass) {
                    break
                }
                packed = ""
                packedLength = packed.length
                chunkLength = '\u000b'.code
                offset = -1
                key = 95
                secondPass = true
            }
            return result.requireNoNulls()
        }

        private fun decodeChars(value: String): CharArray {
            val chars = value.toCharArray()
            if (chars.size == 1) {
                // Single-character chunks get this extra XOR before the general per-position pass.
                chars[0] = (chars[0].code xor 0x6c).toChar()
            }
            return chars
        }

        private fun decodeString(key: Int, chars: CharArray): String {
            for (index in chars.indices) {
                // The mask repeats every seven positions, and each character is XORed with key xor
                // mask.
                val mask = when (index % 7) {
                    0 -> 13
                    1 -> 105
                    2 -> 78
                    3 -> 3
                    4 -> 125
                    5 -> 11
                    else -> 108
                }
                chars[index] = (chars[index].code xor (key xor mask)).toChar()
            }
            // Interning returns the JVM's canonical instance for equal strings.
            return String(chars).intern()
        }
    }
}
