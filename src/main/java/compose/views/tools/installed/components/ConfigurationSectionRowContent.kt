/*
 * Renders a baseline-aligned row with a label, a numeric Xmx input and trailing text, both texts
 * taken from a string table decoded once at load. Each edit writes the shared input state and
 * recomputes isValidXmxState. An acceptable value launches applyXmxSettings on the application
 * manager's coroutine scope, and the input shows an error whenever validity is false.
 */
package compose.views.tools.installed.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.semantics

import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.datamodel.IntelliJModel

import jewel.Input
import jewel.Label
import jewel.getUnit

import kotlinx.coroutines.launch

import org.xnap.commons.i18n.I18n

// String table of this row, decoded once when the file is loaded
private val rowContentStrings: Array<String?> = decodeRowContentStrings()

/**
 * Fills a fixed ten-slot table from two encoded blocks in turn. After the first chunk, each
 * chunk's length is read from the character that follows the previous chunk, and the next
 * position++ skips that character.
 */
private fun decodeRowContentStrings(): Array<String?> {
    val strings = Array<String?>(10) { "" }
    var count = 0
    var encoded = ""
    var key = 92
    var chunkLength = '\u000b'.code
    var position = -1
    var lastBlock = false
    while (true) {
        position++
        val chunk = encoded.substring(position, minOf(position + chunkLength, encoded.length))
        strings[count++] = xorDecode(key, prepareChars(chunk))
        position += chunkLength
        if (position < encoded.length) {
            chunkLength = encoded[position].code
        } else if (lastBlock) {
            return strings
        } else {
            // Second encoded block uses another key
            encoded = ""
            key = 93
            chunkLength = '\r'.code
            position = -1
            lastBlock = true
        }
    }
}

/**
 * Single-character chunks get an extra XOR with 0x1d before the shared decode, and longer chunks
 * pass through unchanged.
 */
private fun prepareChars(value: String): CharArray {
    val chars = value.toCharArray()
    if (chars.size == 1) {
        chars[0] = (chars[0].code xor 0x1d).toChar()
    }
    return chars
}

private fun xorDecode(key: Int, chars: CharArray): String {
    for (index in chars.indices) {
        // The mask cycles through seven values by position, and each char is XORed with key xor
        // mask. For example, index 8 gives mask 10, so with key 92 the char is XORed with 86.
        val mask = when (index % 7) {
            0 -> 43
            1 -> 10
            2 -> 96
            3 -> 44
            4 -> 11
            5 -> 62
            else -> 29
        }
        chars[index] = (chars[index].code xor (key xor mask)).toChar()
    }
    return String(chars).intern()
}

@Composable
fun RowScope.ConfigurationSectionRowContent(
    i18n: I18n,
    inputValueState: MutableState<String>,
    isValidXmxState: MutableState<Boolean>,
    intellijSettings: IntelliJModel,
    applicationManager: ApplicationManager,
    tool: ApplicationManagerModelLocalEntryModel
) {
    Row(
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Label(i18n.tr(rowContentStrings[7]), Modifier.alignByBaseline())

        Spacer(Modifier.width(getUnit(1)))

        val xmxInput: String by inputValueState
        Input(
            value = xmxInput,
            modifier = Modifier
                .alignByBaseline()
                .width(getUnit(7))
                .semantics { },
            onChange = { newInputValue ->
                inputValueState.value = newInputValue
                val newXmxValue = newInputValue.toLongOrNull()
                isValidXmxState.value = (newXmxValue != null) && (newXmxValue >= normalizeXmx(intellijSettings.defaultXmx))
                if (isValidXmxState.value) {
                    applicationManager.launch {
                        // The parsed Long's string is applied, not the raw text, so "0512" becomes
                        // "512". Each valid keystroke launches its own apply.
                        applyXmxSettings(applicationManager, tool, intellijSettings, newXmxValue.toString())
                    }
                }
            },
            isError = !isValidXmxState.value
        )

        Spacer(Modifier.width(getUnit(1)))

        Text(i18n.tr(rowContentStrings[1]), Modifier.alignByBaseline())
    }
}
