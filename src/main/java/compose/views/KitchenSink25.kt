/*
 * Decodes a three-entry string table once at file initialization and shows a disabled Input that
 * displays entry 2 and uses entry 1 as both label and placeholder. Chunks are read one after
 * another, each preceded by a character holding its length, and each passes through scrambleChars
 * then decodeString with key 102.
 */
package compose.views

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import jewel.Input

// String table decoded from length-prefixed chunks.
private val kitchenSink25Strings: Array<String> = run {
    val strings = Array(3) { "" }
    var count = 0
    val encoded = ""
    val length = encoded.length
    var chunkLength = '\u000b'.code
    var index = -1
    while (true) {
        index++
        strings[count++] = decodeString(102, scrambleChars(encoded.substring(index, minOf(index + chunkLength, encoded.length))))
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
        cs[0] = (cs[0].code xor 4).toChar()
    }
    return cs
}

private fun decodeString(i: Int, cs: CharArray): String {
    for (j in cs.indices) {
        val k = when (j % 7) {
            0 -> 8
            1 -> 73
            2 -> 38
            3 -> 52
            4 -> 69
            5 -> 50
            else -> 4
        }
        // Position 9 gives 9 % 7 = 2, so the char is XORed with 102 xor 38 = 64.
        cs[j] = (cs[j].code xor (i xor k)).toChar()
    }
    return String(cs).intern()
}

internal val KitchenSink25: @Composable RowScope.() -> Unit = {
    val strings = kitchenSink25Strings
    Input(
        value = strings[2],
        onChange = KitchenSink25Lambda1,
        placeholder = strings[1],
        label = strings[1],
        enabled = false
    )
}
