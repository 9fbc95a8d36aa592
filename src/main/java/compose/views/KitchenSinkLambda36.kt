/*
 * Draws a row of five title tabs, all disabled, whose titles come from an eight-slot string table
 * built once when the object is first used. The selected index lives in remembered state that
 * starts at 0. The switch callback is remembered per state object, so recomposition reuses it.
 * accessInvokeLambda2 writes a new index into that state. The table is built by slicing two packed
 * blobs into chunks and passing each chunk through mask and then decrypt.
 */
package compose.views

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import compose.components.TabSwitch
import compose.components.TabSwitchItemTitleImpl
import jewel.unit

internal object KitchenSinkLambda36 {
    @Composable
    operator fun invoke(scope: RowScope) {
        controlFlag()
        // remember keeps the same state object across recompositions, so the selection is not
        // reset to 0 when this redraws.
        val selectedIndexState = remember { mutableStateOf(0) }
        TabSwitch(
            items = listOf(
                TabSwitchItemTitleImpl(
                    title = strings[5],
                    enabled = false,
                    onTabClick = lambda_36,
                ),
                TabSwitchItemTitleImpl(
                    title = strings[2],
                    iconContentDescription = "",
                    enabled = false,
                    onTabClick = lambda_37,
                ),
                TabSwitchItemTitleImpl(
                    title = strings[0],
                    enabled = false,
                    selected = false,
                    onTabClick = lambda_38,
                ),
                TabSwitchItemTitleImpl(
                    title = strings[1],
                    enabled = false,
                    onTabClick = lambda_39,
                ),
                TabSwitchItemTitleImpl(
                    title = strings[7],
                    iconContentDescription = "",
                    enabled = false,
                    selected = false,
                    onTabClick = lambda_40,
                ),
            ),
            selectedTabIndex = selectedIndexState.value,
            onSwitch = remember(selectedIndexState) {
                KitchenSinkLambda36Select(selectedIndexState)
            },
            edgePadding = 0.unit,
        )
    }

    // The tabs are shown disabled: a click on one does nothing.
    private val lambda_36: () -> Unit = {}
    private val lambda_37: () -> Unit = {}
    private val lambda_38: () -> Unit = {}
    private val lambda_39: () -> Unit = {}
    private val lambda_40: () -> Unit = {}

    // Selects the switched-to tab.
    fun accessInvokeLambda2(selectedIndexState: MutableState<Int>, index: Int) {
        // Writing the value recomposes every reader of selectedIndexState.value, including the
        // selectedTabIndex passed to TabSwitch.
        selectedIndexState.value = index
    }

    private val strings: Array<String> = decodeStrings()

    // Unpacks the string table: two packed blobs, each a run of chunks whose
    // lengths are stored in the character that follows the previous chunk.
    private fun decodeStrings(): Array<String> {
        // index rises by one per chunk, so the two blobs together must yield at most eight chunks,
        // or the write goes out of bounds.
        val result = Array(8) { "" }
        var index = 0
        var data = ""
        var length = data.length
        var chunkLength = 5
        var position = -1
        var key = 113
        var secondBlob = false
        while (true) {
            // position starts at -1 so the first chunk begins at 0; later this step skips the
            // length character. With chunk length 5, characters 0 to 4 are read and position 5
            // holds the next length.
            position++
            val chunk = data.substring(position, minOf(position + chunkLength, data.length))
            result[index++] = decrypt(key, mask(chunk))
            position += chunkLength
            if (position < length) {
                chunkLength = data[position].code
                continue
            }
            if (secondBlob) {
                return result
            }
            // The second blob starts the same way, with a first chunk of 11 and its own key.
            data = ""
            length = data.length
            chunkLength = 11
            position = -1
            key = 26
            secondBlob = true
        }
    }

    private fun mask(value: String): CharArray {
        val chars = value.toCharArray()
        // A chunk of exactly one character gets an extra XOR with 0x41 before decrypt runs.
        if (chars.size == 1) {
            chars[0] = (chars[0].code xor 0x41).toChar()
        }
        return chars
    }

    private fun decrypt(key: Int, chars: CharArray): String {
        for (i in chars.indices) {
            // The salt cycles through seven values by position, so the eighth character reuses the
            // first salt.
            val salt = when (i % 7) {
                0 -> 49
                1 -> 71
                2 -> 88
                3 -> 118
                4 -> 48
                5 -> 83
                else -> 65
            }
            // Each character is XORed with key xor salt. For key 113 at i = 0, that is 113 xor 49
            // = 64.
            chars[i] = (chars[i].code xor (key xor salt)).toChar()
        }
        // intern returns the pooled instance, so equal strings share one object.
        return String(chars).intern()
    }
}
