/*
 * Fills a tool-action usage record as a mouse-triggered open, taking the tool and link-type values
 * from a private string table. The table is decoded once when the object initializes: a packed
 * constant is cut into length-prefixed chunks, and each chunk passes through decodeChars and then
 * decodeString.
 */
package views

import com.jetbrains.toolbox.fus.FusEnums
import com.jetbrains.toolbox.fus.FusFieldDescriptions

internal object ToolActionFusAction :
    Function1<FusFieldDescriptions.UIToolAction, Unit> {
    override fun invoke(action: FusFieldDescriptions.UIToolAction) {
        action.action = FusEnums.UIAction.OPEN
        action.generator = FusEnums.UIGenerator.MOUSE
        // Table entries are filled in chunk order, so the tool value is the second decoded chunk
        // and the link type is the third.
        action.tool = strings[1]
        action.linkType = strings[2]
    }

    // Splits the packed constant into length-prefixed chunks and decodes each one
    private val strings = run {
        val result = Array(3) { "" }
        var i = 0
        val s = ""
        val length = "".length
        // Only the first chunk's length is fixed here; each later length comes from the character
        // read after the previous chunk.
        var c = 15
        var offset = -1
        while (true) {
            offset++
            val decoded = decodeString(98, decodeChars(s.substring(offset, minOf(offset + c, s.length))))
            result[i++] = decoded
            offset += c
            if (offset >= length) break
            c = s[offset].code
        }
        result
    }

    private fun decodeChars(s: String): CharArray {
        val cs = s.toCharArray()
        // Only a single-character chunk gets this extra XOR, applied before the shared masking in
        // decodeString.
        if (cs.size == 1) {
            cs[0] = (cs[0].code xor 0x3b).toChar()
        }
        return cs
    }

    // Reverses the per-character XOR applied to embedded strings
    private fun decodeString(key: Int, cs: CharArray): String {
        val length = cs.size
        var index = 0
        while (true) {
            if (length <= index) {
                // Interning returns the pooled instance, so equal decoded strings share one
                // object.
                return (String(cs) as java.lang.String).intern()
            }
            val c = cs[index]
            val mask = when (index % 7) {
                0 -> 50
                1 -> 91
                2 -> 17
                3 -> 47
                4 -> 90
                5 -> 65
                else -> 59
            }
            // Each character is XORed with key 98 combined with that position's mask, so applying
            // the same step again restores the input.
            cs[index] = (c.code xor (key xor mask)).toChar()
            index++
        }
    }
}
