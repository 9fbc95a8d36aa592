/*
 * Decodes a three-entry string table once at file initialization and shows a read-only Input that
 * displays entry 1 and uses entry 0 as both label and placeholder. Chunks are read one after
 * another, each preceded by a character holding its length, and each passes through scrambleChars
 * then decodeString with key 33.
 */
package compose.views

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import jewel.Input

// String table decoded from length-prefixed chunks.
private val kitchenSink26Strings: Array<String> = run {
    val strings = Array(3) { "" }
    var count = 0
    val encoded = ""
    val length = encoded.length
    var chunkLength = '\u000e'.code
    var index = -1
    while (true) {
        index++
        strings[count++] = decodeString(33, scrambleChars(encoded.substring(index, minOf(index + chunkLength, encoded.length))))
        index += chunkLength
        if (index >= length) {
            break
        }
        chunkLength = encoded[index].code
    }
    strings
}

private fun scrambleChars(s: String): CharArray {
    val cs = s.toCharArray()
    if (cs.size == 1) {
        cs[0] = (cs[0].code xor 0x50).toChar()
    }
    return cs
}

private fun decodeString(i: Int, cs: CharArray): String {
    for (j in cs.indices) {
        val k = when (j % 7) {
            0 -> 58
            1 -> 68
            2 -> 104
            3 -> 7
            4 -> 14
            5 -> 25
            else -> 80
        }
        // Position 3 gives 3 % 7 = 3, so the char is XORed with 33 xor 7 = 38.
        cs[j] = (cs[j].code xor (i xor k)).toChar()
    }
    return String(cs).intern()
}

internal val KitchenSink26: @Composable RowScope.() -> Unit = {
    val strings = kitchenSink26Strings
    Input(
        value = strings[1],
        onChange = KitchenSink26Lambda1,
        placeholder = strings[0],
        label = strings[0],
        readOnly = true
    )
}
