/*
 * Provides a composable copy-to-clipboard button. Its text joins the full application name and
 * version with the OS name and version, separated by the table entry at index 1. The entry at
 * index 0 is passed as the button's second argument. The table is filled once, on first access, by
 * a chunked scheme: each chunk length is the character after the previous chunk, and each
 * character is XORed with 32 xor a key chosen by position modulo 7.
 */
package compose.views.settings.components

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import com.jetbrains.toolbox.Build
import com.jetbrains.toolbox.OS
import components.CopyToClipboardButton
import unnamed.SECONDARY_TEXT_COLOR

object ComposableSingletonsAppCardKt {

    // String table decoded once from the packed source below.
    private val decodedStrings: Array<String> = run {
        val ss = Array(3) { "" }
        var i = 0
        val s: String = ""
        val length: Int = s.length

        // The first chunk spans 37 characters. Each later length is the character code read just
        // after the previous chunk.
        var c = 37
        var i1 = -1
        while (true) {
            i1++
            val chars = toPaddedChars(s.substring(i1, minOf(i1 + c, s.length)))
            val length1: Int = chars.size
            var i2 = 0
            while (i2 < length1) {
                val p1: Int = i2 % 7
                val i3: Int
                if (p1 != 0) {
                    if (p1 != 1) {
                        if (p1 != 2) {
                            if (p1 != 3) {
                                if (p1 != 4) {
                                    if (p1 != 5) {
                                        i3 = 70
                                    } else {
                                        i3 = 93
                                    }
                                } else {
                                    i3 = 67
                                }
                            } else {
                                i3 = 27
                            }
                        } else {
                            i3 = 3
                        }
                    } else {
                        i3 = 11
                    }
                } else {
                    i3 = 9
                }
                // Position 12 gives 12 % 7 = 5, so i3 is 93 and the character is XORed with 32 xor
                // 93.
                chars[i2] = (chars[i2].toInt() xor (32 xor i3)).toChar()
                ++i2
            }

            ss[i++] = String(chars).intern()
            i1 += c
            if (i1 >= length) {
                break
            }

            c = s[i1].toInt()
        }
        ss
    }

    /**
     * A chunk of exactly one character gets an extra XOR with 70 before the per-position key is
     * applied.
     */
    private fun toPaddedChars(s: String): CharArray {
        val cs = s.toCharArray()
        if (cs.size == 1) {
            cs[0] = (cs[0].toInt() xor 70).toChar()
        }
        return cs
    }

    /**
     * The build and OS strings are read on each composition, and the tint uses
     * SECONDARY_TEXT_COLOR's current value.
     */
    internal var lambda_1: @Composable AnimatedVisibilityScope.() -> Unit = {
        val applicationFullNameVersion: String = Build.applicationFullNameVersion
        val nameAndVersion: String = OS.nameAndVersion
        CopyToClipboardButton(
            applicationFullNameVersion + decodedStrings[1] + nameAndVersion,
            decodedStrings[0],
            tint = SECONDARY_TEXT_COLOR.current
        )
    }
}
