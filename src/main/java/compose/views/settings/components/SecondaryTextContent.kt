/*
 * Composable that shows one localized line of secondary text. The companion builds its strings
 * once, when the class is first loaded. It slices a packed literal into segments, XOR-decodes each
 * one, and stores the interned results. invoke then passes the second entry to I18n for
 * translation.
 */
package compose.views.settings.components

import androidx.compose.runtime.Composable

import compose.components.decorations.SecondaryText

import org.xnap.commons.i18n.I18n

class SecondaryTextContent(private val i18n: I18n) {

    companion object {
        // Splits the packed literal into length-prefixed segments and decodes each one
        private val encryptedPairs: Array<String> = run {
            // There are two slots, so the loop must yield at most two segments, or count runs past
            // the array.
            val result = Array<String?>(2) { "" }
            val packed = ""
            val length = packed.length
            var count = 0
            // The first segment is 20 chars long, and each later length is read from the char just
            // after the previous segment.
            var segment = 20
            var pos = -1
            while (true) {
                // This skips the length char, or moves from -1 to 0 on the first pass, so pos
                // marks the segment start.
                pos++
                result[count++] = decode(58, prepare(packed.substring(pos, minOf(pos + segment, packed.length))))
                pos += segment
                if (pos >= length) {
                    break
                }
                segment = packed[pos].code
            }
            @Suppress("UNCHECKED_CAST")
            result as Array<String>
        }

        private fun prepare(s: String): CharArray {
            val chars = s.toCharArray()
            // A one-char segment gets an extra XOR with 0x57 before the shared decode.
            if (chars.size == 1) {
                chars[0] = (chars[0].code xor 0x57).toChar()
            }
            return chars
        }

        // XORs every character with the key combined with a repeating 7-entry mask
        private fun decode(key: Int, chars: CharArray): String {
            for (i in chars.indices) {
                val mask = when (i % 7) {
                    0 -> 114
                    1 -> 48
                    2 -> 126
                    3 -> 33
                    4 -> 84
                    5 -> 40
                    else -> 87
                }
                // For example, at i = 0 with key 58, the applied value is 58 xor 114 = 72; since
                // XOR undoes itself, repeating the step restores the input.
                chars[i] = (chars[i].code xor (key xor mask)).toChar()
            }
            return String(chars).intern()
        }
    }

    @Composable
    operator fun invoke() {
        // Only entry 1 is shown, and tr receives the decoded string as its source text.
        SecondaryText(text = i18n.tr(encryptedPairs[1]))
    }

}
