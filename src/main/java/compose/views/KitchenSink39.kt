/*
 * Shows two buttons in a row: one opens a dialog through a remembered flag, and the other launches
 * a coroutine that asks the snackbar manager from the composition local to show a test snackbar.
 * All visible text comes from a string table built once, when the object is initialized, by
 * decodeStrings. That function slices chunks out of its input and passes each one through
 * prepareChars and then decodeString.
 */
package compose.views

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import com.jetbrains.toolbox.SnackbarInfo
import com.jetbrains.toolbox.demo.LocalSnackbarManager
import compose.components.Dialog
import jewel.Button
import jewel.getUnit
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object KitchenSink39 {
    // Encoded string table, decoded once when the object is initialized.
    private val strings: Array<String> = decodeStrings()

    @Composable
    operator fun invoke(
        scope: RowScope,
    ) {
        // The manager is read here, during composition, because the current value of a composition
        // local can't be read inside the click lambda.
        val snackbarManager = LocalSnackbarManager.current
        // Because the flag is remembered, it survives recomposition; the first button sets it to
        // true, and dismissing or confirming the dialog sets it back to false.
        var dialogShowing by remember { mutableStateOf(value = false) }
        if (dialogShowing) {
            Dialog(
                title = strings[4],
                text = strings[0],
                onDismissAction = { dialogShowing = false },
                primaryButton = strings[8],
                dismissButton = strings[9],
                onPrimaryAction = { dialogShowing = false },
            )
        }

        val horizontalArrangement = Arrangement.spacedBy(space = getUnit(value = 2))
        Row(horizontalArrangement = horizontalArrangement) {
            Button(
                textContent = strings[2],
                onClick = { dialogShowing = true },
                enabled = true,
            )
            Button(
                textContent = strings[1],
                onClick = {
                    GlobalScope.launch {
                        snackbarManager.showSnackbar(SnackbarInfo.test())
                    }
                },
                enabled = true,
            )
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun decodeStrings(): Array<String> {
        // Every slot starts filled, so slots the loop never writes are still non-null, which keeps
        // the unchecked cast at the return valid.
        val table = Array<String?>(15) { "" }
        var index = 0
        var encoded = ""
        var length = encoded.length
        var chunkLength = 2
        var position = -1
        var key = 61
        var secondBlock = false
        // Each pass decodes one chunk, and the character just after a chunk gives the length of
        // the next one. When the first block ends, the loop switches to a second block with key 42
        // and a first chunk length of 0x1c, then stops when that block ends too.
        while (true) {
            position++
            table[index++] = decodeString(key, prepareChars(encoded.substring(position, minOf(position + chunkLength, encoded.length))))
            position += chunkLength
            if (position < length) {
                chunkLength = encoded[position].code
                continue
            }
            if (secondBlock) break
            encoded = ""
            length = encoded.length
            chunkLength = 0x1c
            position = -1
            key = 42
            secondBlock = true
        }
        return table as Array<String>
    }

    private fun prepareChars(value: String): CharArray {
        val chars = value.toCharArray()
        // Only chunks of a single character get this extra xor with 0x1d before decodeString runs.
        if (chars.size == 1) {
            chars[0] = (chars[0].code xor 0x1d).toChar()
        }
        return chars
    }

    private fun decodeString(key: Int, chars: CharArray): String {
        for (i in chars.indices) {
            // The mask repeats every 7 characters, and each character is xored with key xor mask;
            // for example, with key 61 at i = 0, the mask is 18, so the character is xored with
            // 47.
            val mask = when (i % 7) {
                0 -> 18
                1 -> 62
                2 -> 98
                3 -> 97
                4 -> 81
                5 -> 34
                else -> 29
            }
            chars[i] = (chars[i].code xor (key xor mask)).toChar()
        }
        // Interning returns a shared instance for equal strings.
        return String(chars).intern()
    }
}
