/*
 * Decodes a five-entry string table once at file initialization, then shows an editable Input
 * whose text lives in remembered state, with entries 3 and 4 as label and placeholder. The table
 * is read in two passes over length-prefixed chunks, each decoded through scrambleChars then
 * decodeString; the Input reports an error while its text is empty.
 */
package compose.views

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import jewel.Input

// String table decoded in two passes, the second pass with another key.
private val kitchenSink24Strings: Array<String> = run {
    val strings = Array(5) { "" }
    var count = 0
    var encoded = ""
    var length = encoded.length
    var chunkLength = '%'.code
    var index = -1
    var key = 91
    var secondPass = false
    while (true) {
        // Steps past the length character; starting at -1 makes the first chunk begin at 0.
        index++
        strings[count++] = decodeString(key, scrambleChars(encoded.substring(index, minOf(index + chunkLength, encoded.length))))
        index += chunkLength
        if (index < length) {
            chunkLength = encoded[index].code
            continue
        }
        if (secondPass) {
            break
        }
        // The second pass restarts with its own buffer, key 11 and first chunk length; count keeps
        // growing, so both passes share the five slots.
        secondPass = true
        encoded = ""
        length = encoded.length
        chunkLength = '\r'.code
        index = -1
        key = 11
    }
    strings
}

private fun scrambleChars(s: String): CharArray {
    val cs = s.toCharArray()
    if (cs.size == 1) {
        cs[0] = (cs[0].code xor 0x2b).toChar()
    }
    return cs
}

private fun decodeString(i: Int, cs: CharArray): String {
    for (k in cs.indices) {
        val j = when (k % 7) {
            0 -> 5
            1 -> 115
            2 -> 55
            3 -> 66
            4 -> 110
            5 -> 34
            else -> 43
        }
        cs[k] = (cs[k].code xor (i xor j)).toChar()
    }
    return String(cs).intern()
}

internal val KitchenSink24: @Composable RowScope.() -> Unit = {
    val selectedValueState = remember { mutableStateOf("") }
    val strings = kitchenSink24Strings
    Input(
        value = selectedValueState.value,
        onChange = {
            selectedValueState.value = it
        },
        placeholder = strings[4],
        label = strings[3],
        isError = selectedValueState.value.isEmpty(),
    )
}
