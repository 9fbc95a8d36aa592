/*
 * Fills a telemetry tool-action record for a mouse-driven open event, taking the tool from slot 2
 * and the link type from slot 1 of a three-slot table. The table is built once at object
 * initialization by splitting a packed string into length-prefixed chunks, each passed through
 * prepare and then decrypt.
 */
package compose.views.settings

import com.jetbrains.toolbox.fus.FusEnums
import com.jetbrains.toolbox.fus.FusFieldDescriptions

internal object ToolOpenWebsiteDescriber5 : (FusFieldDescriptions.UIToolAction) -> Unit {
    // Decodes the packed string table once; each chunk's length is stored in the char before it
    @Suppress("UNCHECKED_CAST")
    private val decodedStrings: Array<String> = run {
        // At most three chunks fit; one more would overrun count and fail initialization, and
        // unreached slots stay empty.
        val strings = Array<String?>(3) { "" }
        var count = 0
        val encoded = ""
        val length = encoded.length
        // With 15, chars 0 to 14 form the first chunk; index lands on 15, whose code sets the next
        // length before index++ skips it.
        var chunkLength = '\u000f'.code
        var index = -1
        while (true) {
            index++
            strings[count++] = decrypt(32, prepare(encoded.substring(index, minOf(index + chunkLength, encoded.length))))
            index += chunkLength
            if (index >= length) break
            chunkLength = encoded[index].code
        }
        // Every slot starts as a non-null string, so the unchecked cast to Array<String> holds.
        strings as Array<String>
    }


    override fun invoke(action: FusFieldDescriptions.UIToolAction) {
        action.action = FusEnums.UIAction.OPEN
        action.generator = FusEnums.UIGenerator.MOUSE
        action.tool = decodedStrings[2]
        action.linkType = decodedStrings[1]
    }

    private fun prepare(text: String): CharArray {
        val chars = text.toCharArray()
        if (chars.size == 1) {
            // A single-char chunk is XORed with 0x60 before decrypt's per-position mask.
            chars[0] = (chars[0].code xor 0x60).toChar()
        }
        return chars
    }

    private fun decrypt(key: Int, chars: CharArray): String {
        for (i in chars.indices) {
            val mask = when (i % 7) {
                0 -> 64
                1 -> 56
                2 -> 53
                3 -> 61
                4 -> 75
                5 -> 68
                else -> 96
            }
            // At i = 0 the factor is 32 xor 64 = 96, repeating at positions 7, 14 and so on.
            chars[i] = (chars[i].code xor (key xor mask)).toChar()
        }
        return String(chars).intern()
    }
}
