/*
 * Draws the proxy section label inside a form LabelEntry. The text comes from the private Texts
 * companion and is translated through I18n on each composition.
 */
package compose.views.settings.components

import androidx.compose.runtime.Composable
import compose.components.form.LabelEntry
import jewel.Label
import org.xnap.commons.i18n.I18n

class ProxyLabelEntry(private val i18n: I18n) {
    @Composable
    operator fun invoke() = LabelEntry {
        Label(i18n.tr(Texts.LabelText))
    }

    private companion object Texts {
        /**
         * This value is decoded once, when the companion object is first initialised, and every
         * later composition reuses it.
         */
        val LabelText = decodeString(98, toXorChars(""))
        // Single-character strings get an extra xor before decoding.
        private fun toXorChars(s: String): CharArray {
            val cs = s.toCharArray()
            if (cs.size == 1) {
                cs[0] = (cs[0].code xor 14).toChar()
            }
            return cs
        }
        // Decodes an encoded literal with a key and a 7-entry xor table.
        private fun decodeString(i: Int, cs: CharArray): String {
            val length = cs.size
            var i2 = 0
            while (i2 < length) {
                val c = cs[i2]
                val i7 = i2 % 7
                // The key 98 is xored with the table entry for the character's position before it
                // is applied to that character.
                cs[i2] = (c.code xor (i xor if (i7 == 0) 53 else if (i7 == 1) 59 else if (i7 == 2) 52 else if (i7 == 3) 58 else if (i7 == 4) 107 else if (i7 == 5) 60 else 14)).toChar()
                i2++
            }
            return String(cs).intern()
        }
    }
}
