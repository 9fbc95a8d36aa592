/*
 * Renders a horizontal row holding a small leading gap and a link button. The button's label is
 * entry 3 of a string table, passed through i18n.tr, and its action is an InstallProgressAction
 * built from the given progress. The class is itself a composable function of
 * AnimatedVisibilityScope, so it can be passed where such content is expected. The companion
 * builds the string table when the class is initialised.
 */
package compose.views.tools.components

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.jetbrains.toolbox.ActionProgress

import compose.components.LinkButton

import jewel.getUnit

import org.xnap.commons.i18n.I18n

class InstallProgressRowContent(private val i18n: I18n, private val progress: ActionProgress) :
    @Composable
    (AnimatedVisibilityScope) -> Unit {
    @Composable
    @Suppress("UNUSED_PARAMETER")
    override fun invoke(scope: AnimatedVisibilityScope) {
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            Spacer(Modifier.width(getUnit(2.5)))
            // Index 3 must fall within the eight table slots.
            LinkButton(
                i18n.tr(strings[3]),
                InstallProgressAction(progress)
            )
        }
    }

    companion object {
        private val strings = decodeStrings()

        // Builds the string table from two length-prefixed encoded blocks, each with its own key.
        private fun decodeStrings(): Array<String> {
            // The slots are pre-filled, so any entry that is never decoded stays non-null and the
            // final cast holds. The two blocks together must yield at most eight chunks.
            val result = Array<String?>(8) { "" }
            var index = 0
            var data = ""
            var length = data.length
            var chunkLength = 'J'.code
            var position = -1
            var key = 85
            var secondBlock = false
            while (true) {
                // Skips the length character; starting at -1 makes the first chunk begin at index
                // 0.
                position++
                result[index++] = decode(key, prepare(data.substring(position, minOf(position + chunkLength, data.length))))
                position += chunkLength
                if (position < length) {
                    // The character right after a chunk gives the next chunk's length.
                    chunkLength = data[position].code
                    continue
                }
                if (secondBlock) {
                    break
                }
                data = ""
                length = data.length
                chunkLength = '\u000f'.code
                position = -1
                key = 86
                secondBlock = true
            }
            @Suppress("UNCHECKED_CAST")
            return result as Array<String>
        }

        private fun prepare(text: String): CharArray {
            val chars = text.toCharArray()
            // Only single-character chunks get this extra xor before the shared decode.
            if (chars.size == 1) {
                chars[0] = (chars[0].code xor 0x45).toChar()
            }
            return chars
        }

        private fun decode(key: Int, chars: CharArray): String {
            for (position in chars.indices) {
                // The mask repeats every seven positions. For example, with key 85 at position 9,
                // 9 % 7 = 2 gives mask 15, and 85 xor 15 = 90.
                val mask = when (position % 7) {
                    0 -> 39
                    1 -> 39
                    2 -> 15
                    3 -> 61
                    4 -> 45
                    5 -> 16
                    else -> 69
                }
                chars[position] = (chars[position].code xor (key xor mask)).toChar()
            }
            // Interning makes equal results share one instance.
            return String(chars).intern()
        }
    }
}
