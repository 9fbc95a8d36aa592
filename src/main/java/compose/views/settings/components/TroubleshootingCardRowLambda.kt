/*
 * Renders a link button for ending troubleshooting, labelled with a translated entry from a string
 * table and disabled while the loader flag is set. The table is built once, when the companion is
 * initialised, by walking length-prefixed segments, unmasking single-character pieces and
 * XOR-decoding each piece with its segment's key.
 */
package compose.views.settings.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import compose.components.LinkButton
import org.xnap.commons.i18n.I18n

@Suppress("SpellCheckingInspection")
internal class TroubleshootingCardRowLambda(
    private val i18n: I18n,
    private val onTroubleshootEnd: () -> Unit,
    private val dirty: Int,
    private val loaderState: MutableState<Boolean>,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(rowScope: RowScope) {
        LinkButton(
            i18n.tr(strings[2]),
            remember(onTroubleshootEnd) { TroubleshootingEndCallback(onTroubleshootEnd) },
            enabled = !loaderState.value,
        )
    }

    companion object {
        private val strings: Array<String?> = buildStringTable()

        // Decodes the string table from two packed, length-prefixed segments.
        private fun buildStringTable(): Array<String?> {
            val table = Array<String?>(4) { "" }
            var index = 0
            var data = ""
            var length = "".length
            var step = 0x16
            var offset = -1
            var key = 115
            var lastSegment = false
            // Each pass decodes the step characters after the current offset, and the character
            // just past them gives the next piece's length. When a segment runs out, the loop
            // switches once to the second segment with its own key and first step, then stops.
            while (true) {
                offset++
                table[index++] = decode(key, mask(data.substring(offset, minOf(offset + step, data.length))))
                offset += step
                if (offset < length) {
                    step = data[offset].code
                    continue
                }
                if (lastSegment) break
                data = ""
                length = "".length
                step = 7
                offset = -1
                key = 116
                lastSegment = true
            }
            return table
        }

        private fun mask(s: String): CharArray {
            val chars = s.toCharArray()
            if (chars.size == 1) {
                chars[0] = (chars[0].code xor 0x27).toChar()
            }
            return chars
        }

        private fun decode(key: Int, chars: CharArray): String {
            for (i in chars.indices) {
                val salt = when (i % 7) {
                    0 -> 97
                    1 -> 44
                    2 -> 68
                    3 -> 56
                    4 -> 37
                    5 -> 3
                    else -> 39
                }
                chars[i] = (chars[i].code xor (key xor salt)).toChar()
            }
            return String(chars).intern()
        }
    }
}
