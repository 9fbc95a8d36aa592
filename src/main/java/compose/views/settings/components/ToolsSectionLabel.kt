/*
 * Renders the tools section label as Compose text, translating the second entry of a companion
 * string table that is built from encoded text when the class is first used.
 */
package compose.views.settings.components

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import org.xnap.commons.i18n.I18n

internal class ToolsSectionLabel(private val i18n: I18n) : @Composable () -> Unit
{
    @Composable
    override fun invoke() =
        Text(i18n.tr(strings[1]))

    private companion object
    {
        // Encoded string table, decoded once when the class is first used.
        private val strings: Array<String> = decodeTable("")

        // Splits the encoded text into length-prefixed chunks and decodes each one.
        private fun decodeTable(
            encoded: String
        ): Array<String>
        {
            // Two slots; each decoded chunk fills the next one in order.
            val table = Array<String?>(2) { "" }
            var index = 0
            val length = encoded.length
            // Fixed length for the first chunk; every later length is the code of the character
            // just before its chunk.
            var chunkLength = '2'.code
            var position = -1
            while (true)
            {
                // Steps past the length character, taking position from -1 to 0 on the first pass;
                // minOf clamps the last chunk to the end of the text.
                position++
                table[index++] = decode(110, unmask(encoded.substring(position, minOf(position + chunkLength, encoded.length))))
                position += chunkLength
                if (position >= length)
                {
                    break
                }
                chunkLength = encoded[position].code
            }
            @Suppress("UNCHECKED_CAST")
            return table as Array<String>
        }

        private fun unmask(
            value: String
        ): CharArray
        {
            val chars = value.toCharArray()
            // Only single-character chunks get this extra XOR.
            if (chars.size == 1)
            {
                chars[0] = (chars[0].code xor 0x25).toChar()
            }
            return chars
        }

        private fun decode(
            seed: Int,
            chars: CharArray
        ): String
        {
            for (i in chars.indices)
            {
                val key = when (i % 7)
                {
                    0 -> 21
                    1 -> 55
                    2 -> 96
                    3 -> 1
                    4 -> 72
                    5 -> 50
                    else -> 37
                }
                // The seed is combined with a key chosen by position modulo 7, so the keys repeat
                // every seven characters.
                chars[i] = (chars[i].code xor (seed xor key)).toChar()
            }
            return String(chars).intern()
        }
    }
}
