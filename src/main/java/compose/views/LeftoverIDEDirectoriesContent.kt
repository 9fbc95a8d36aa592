/*
 * Shows a primary button with a translated label; clicking it writes a debug log line and sets the
 * caller's Boolean state to true. Both strings are built once, when the file loads. Each runs
 * through a one-character pre-step and then an in-place XOR, where each index's key is a seed
 * combined with a seven-entry table.
 */
package compose.views

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import jewel.Button
import org.tinylog.kotlin.Logger
import org.xnap.commons.i18n.I18n

// Strings are stored encoded and decoded once when this file is loaded.
private val buttonTextKey: String = decodeLabel(12, decodeLabelChars("".take(23)))

private val onClickLogMessage: String = decodeLog(39, decodeLogChars(""))

/**
 * remember is keyed on the state object, so the click lambda is rebuilt only when a different
 * MutableState is passed in.
 */
@Composable
internal fun LeftoverIDEDirectoriesContent(i18n: I18n, confirmDeleteAllState: MutableState<Boolean>) =
    Button(
        i18n.tr(buttonTextKey),
        onClick = remember(confirmDeleteAllState) {
            {
                Logger.debug(onClickLogMessage)

                // The click only raises the flag and never clears it.
                confirmDeleteAllState.value = true
            }
        },
        primary = true
    )

private fun decodeLabelChars(s: String): CharArray {
    val chars = s.toCharArray()
    // Only single-character input gets this extra XOR; longer arrays pass through unchanged.
    if (chars.size == 1) {
        chars[0] = (chars[0].code xor 0x17).toChar()
    }
    return chars
}

private fun decodeLabel(seed: Int, chars: CharArray): String {
    for (index in chars.indices) {
        // Keys repeat every seven indices, for example index 8 gives 8 % 7 = 1, key 119, and 12
        // xor 119 = 123 is XORed into that char.
        val key = when (index % 7) {
            0 -> 66
            1 -> 119
            2 -> 113
            3 -> 6
            4 -> 42
            5 -> 72
            else -> 23
        }
        chars[index] = (chars[index].code xor (seed xor key)).toChar()
    }
    return String(chars).intern()
}

private fun decodeLogChars(s: String): CharArray {
    val chars = s.toCharArray()
    if (chars.size == 1) {
        chars[0] = (chars[0].code xor 0x16).toChar()
    }
    return chars
}

/**
 * Same scheme as decodeLabel with its own table; because XOR undoes itself, applying the same key
 * twice restores the input.
 */
private fun decodeLog(seed: Int, chars: CharArray): String {
    for (index in chars.indices) {
        val key = when (index % 7) {
            0 -> 69
            1 -> 101
            2 -> 35
            3 -> 60
            4 -> 116
            5 -> 109
            else -> 22
        }
        // Example: index 3 picks 60, and 39 xor 60 = 27.
        chars[index] = (chars[index].code xor (seed xor key)).toChar()
    }
    return String(chars).intern()
}
