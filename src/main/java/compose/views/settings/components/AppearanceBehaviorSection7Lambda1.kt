/*
 * Shows a translated label inside a row, using a key read from a string table in the companion.
 * The table is built once, on first access, by walking a packed source string in chunks. Each
 * chunk's length is the character code just after the previous chunk. Each character is XORed with
 * a key chosen by its position modulo 7, and the result is interned into the next slot.
 * flowGuard() is called before the label text is looked up.
 */
package compose.views.settings.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import jewel.Label
import org.xnap.commons.i18n.I18n

class AppearanceBehaviorSection7Lambda1(private val i18n: I18n) {

    /**
     * Each composition passes the table entry at index 1 through i18n.tr and shows the result in a
     * Label placed in the caller's row.
     */
    val content: @Composable RowScope.() -> Unit = {
        flowGuard()
        val s = i18n.tr(decodedStrings[1])
        Label(s)
    }

    companion object {
        // String table decoded once from the packed source below.
        private val decodedStrings: Array<String> = run {
            val ss = Array(3) { "" }
            var i = 0
            val length: Int
            var s1: String
            val s: String = ""
            length = s.length

            // The first chunk spans 16 characters. Each later length is read as a character code,
            // so a length character 'A' makes the next chunk span 65 characters.
            var c = 16
            var i1 = -1
            while (true) {
                // The cursor is moved past the length character before slicing, and minOf clamps
                // the last chunk to the end of the source.
                i1++
                s1 = s.substring(i1, minOf(i1 + c, s.length))
                val chars = toPaddedChars(s1)
                val length1: Int = chars.size
                var i2 = 0
                while (i2 < length1) {
                    var c3: Char = chars[i2]
                    // The key repeats every seven characters. Position 9 gives 9 % 7 = 2, so i3 is
                    // 109 and the character is XORed with 9 xor 109.
                    val p1: Int = i2 % 7
                    val i3: Int
                    if (p1 != 0) {
                        val p2: Int = 1
                        if (p1 != p2) {
                            val p3: Int = 2
                            if (p1 != p3) {
                                val p4: Int = 3
                                if (p1 != p4) {
                                    val p5: Int = 4
                                    if (p1 != p5) {
                                        val p6: Int = 5
                                        if (p1 != p6) {
                                            i3 = 92
                                        } else {
                                            i3 = 34
                                        }
                                    } else {
                                        i3 = 67
                                    }
                                } else {
                                    i3 = 36
                                }
                            } else {
                                i3 = 109
                            }
                        } else {
                            i3 = 22
                        }
                    } else {
                        i3 = 106
                    }
                    val i4: Int = (9 xor i3)
                    c3 = (c3.toInt() xor i4).toChar()
                    chars[i2] = c3
                    ++i2
                }

                s1 = String(chars).intern()
                // ss has three slots, so the source may pack at most three chunks.
                ss[i++] = s1
                i1 += c
                // The loop stops once the cursor reaches or passes the end, so no length character
                // is read after the last chunk.
                if (i1 >= length) {
                    break
                }

                c = s[i1].toInt()
            }
            ss
        }

        /**
         * A chunk of exactly one character gets an extra XOR with 92 here, before the caller
         * applies the per-position key.
         */
        private fun toPaddedChars(s: String): CharArray {
            val cs = s.toCharArray()
            val size = cs.size
            if (size == 1) {
                cs[0] = (cs[0].toInt() xor 92).toChar()
            }
            return cs
        }
    }
}
