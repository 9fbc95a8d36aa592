/*
 * Fills a telemetry tool-action record for a mouse-driven open event. The tool and link-type
 * strings come from a three-slot table built once at object initialization. A packed string is
 * split into length-prefixed chunks, and each chunk goes through prepare, then decrypt; invoke
 * reads slot 0 for the tool and slot 2 for the link type.
 */
package compose.views.settings

import com.jetbrains.toolbox.fus.FusEnums
import com.jetbrains.toolbox.fus.FusFieldDescriptions

internal object ToolOpenWebsiteDescriber2 : (FusFieldDescriptions.UIToolAction) -> Unit {
    // Decodes the packed string table once; each chunk's length is stored in the char before it
    @Suppress("UNCHECKED_CAST")
    private val decodedStrings: Array<String> = run {
        // A fourth chunk would push count past the array end and fail initialization; unreached
        // slots stay empty.
        val strings = Array<String?>(3) { "" }
        var count = 0
        val encoded = ""
        val length = encoded.length
        // With 7, chars 0 to 6 form the first chunk and index lands on 7, whose char code gives
        // the next chunk length before index++ skips it.
        var chunkLength = '\u0007'.code
        var index = -1
        while (true) {
            index++
            strings[count++] = decrypt(108, prepare(encoded.substring(index, minOf(index + chunkLength, encoded.length))))
            index += chunkLength
            if (index >= length) break
            chunkLength = encoded[index].code
        }
        strings as Array<String>
    }


    override fun invoke(action: FusFieldDescriptions.UIToolAction) {
        action.action = FusEnums.UIAction.OPEN
        action.generator = FusEnums.UIGenerator.MOUSE
        action.tool = decodedStrings[0]
        action.linkType = decodedStrings[2]
    }

    private fun prepare(text: String): CharArray {
        val chars = text.toCharArray()
        if (chars.size == 1) {
            // Only a one-char chunk gets this extra XOR with 0x36, applied before decrypt's
            // per-position mask.
            chars[0] = (chars[0].code xor 0x36).toChar()
        }
        return chars
    }

    private fun decrypt(key: Int, chars: CharArray): String {
        for (i in chars.indices) {
            val mask = when (i % 7) {
                0 -> 40
                1 -> 48
                2 -> 123
                3 -> 67
                4 -> 31
                5 -> 3
                else -> 54
            }
            // At i = 0 the factor is 108 xor 40 = 68, and the seven masks repeat from i = 7
            // onward.
            chars[i] = (chars[i].code xor (key xor mask)).toChar()
        }
        return String(chars).intern()
    }
}
