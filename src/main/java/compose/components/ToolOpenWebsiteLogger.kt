/*
 * Fills a UIToolAction record for a mouse-driven website open. The tool type comes from the feed
 * item, and the link type comes from a string table that is built once when the companion object
 * is initialized. The table is built by reading length-prefixed chunks from an encoded literal,
 * transforming each chunk character by character and interning the result.
 */
package compose.components

import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteFeedItem
import com.jetbrains.toolbox.fus.FusEnums.UIAction
import com.jetbrains.toolbox.fus.FusEnums.UIGenerator
import com.jetbrains.toolbox.fus.FusFieldDescriptions.UIToolAction

internal class ToolOpenWebsiteLogger(private val feedItem: ApplicationManagerModelRemoteFeedItem) : (UIToolAction) -> Unit {
    override operator fun invoke(action: UIToolAction) {
        action.action = UIAction.OPEN
        action.generator = UIGenerator.MOUSE
        action.tool = feedItem.applicationType
        // Index 1 is the second of the two slots that decodeStrings allocates.
        action.linkType = strings[1]
    }

    companion object {
        private val strings: Array<String> = decodeStrings()

        // Splits the encoded table into length-prefixed chunks and decodes each one
        private fun decodeStrings(): Array<String> {
            val result = Array(2) { "" }
            var index = 0
            val encoded = ""
            val length = encoded.length
            var chunkLength = 15
            var offset = -1
            while (true) {
                offset++
                result[index++] = decode(47, prepare(encoded.substring(offset, minOf(offset + chunkLength, encoded.length))))
                offset += chunkLength
                if (offset >= length) {
                    break
                }
                // The character after a chunk holds the next chunk's length as its code. The
                // offset++ at the top of the loop then steps past it.
                chunkLength = encoded[offset].code
            }
            return result
        }

        private fun prepare(text: String): CharArray {
            val chars = text.toCharArray()
            // Only chunks of one character get this extra XOR before the shared decode step.
            if (chars.size == 1) {
                chars[0] = (chars[0].code xor 0x74).toChar()
            }
            return chars
        }

        private fun decode(key: Int, chars: CharArray): String {
            for (position in chars.indices) {
                // The mask repeats every 7 positions and is XORed with the key before it is
                // applied.
                val mask = when (position % 7) {
                    0 -> 67
                    1 -> 11
                    2 -> 113
                    3 -> 34
                    4 -> 49
                    5 -> 24
                    else -> 116
                }
                chars[position] = (chars[position].code xor (key xor mask)).toChar()
            }
            return String(chars).intern()
        }
    }
}
