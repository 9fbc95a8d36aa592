/*
 * Opens a URL through the OS integration manager, taking it from a string table decoded once when
 * the file loads. Each chunk of a packed constant goes through decodeChars and then decodeString.
 */
package views

import com.jetbrains.toolbox.OSIntegrationManager

// Splits the packed constant into length-prefixed chunks and decodes each one
private val strings = run {
    val result = Array(2) { "" }
    var i = 0
    val s = ""
    val length = "".length
    var c = 47
    // Starting at -1 lets the increment at the top of the loop land on index 0; after each chunk,
    // offset points at the character holding the next chunk's length.
    var offset = -1
    while (true) {
        offset++
        val decoded = decodeString(76, decodeChars(s.substring(offset, minOf(offset + c, s.length))))
        result[i++] = decoded
        offset += c
        if (offset >= length) break
        c = s[offset].code
    }
    result
}

suspend fun openUri(uriHandler: OSIntegrationManager) {
    uriHandler.openUrl(strings[1])
}

private fun decodeChars(s: String): CharArray {
    val cs = s.toCharArray()
    if (cs.size == 1) {
        cs[0] = (cs[0].code xor 0x3f).toChar()
    }
    return cs
}

// Reverses the per-character XOR applied to embedded strings
private fun decodeString(key: Int, cs: CharArray): String {
    val length = cs.size
    var index = 0
    while (true) {
        if (length <= index) {
            return (String(cs) as java.lang.String).intern()
        }
        val c = cs[index]
        // The mask cycles every seven positions; for example, index 8 gives 8 % 7 = 1, so that
        // character is XORed with 76 xor 114.
        val mask = when (index % 7) {
            0 -> 93
            1 -> 114
            2 -> 31
            3 -> 23
            4 -> 64
            5 -> 116
            else -> 63
        }
        cs[index] = (c.code xor (key xor mask)).toChar()
        index++
    }
}
