/*
 * Supplies row content that shows one translated link button, and clicking it opens the statistics
 * event log through InternalSectionStatsClick. The button's label is the third entry of a small
 * text table. The companion builds that table once, when the class loads, by cutting a packed
 * string into chunks and XOR-unmasking each chunk.
 */
package compose.views.settings.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import com.jetbrains.toolbox.manager.StatisticsManager
import compose.components.LinkButton
import org.xnap.commons.i18n.I18n

internal class InternalSectionStatsLambda(
    private val i18n: I18n,
    private val statisticsManager: StatisticsManager
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(it: RowScope) {
        // The label passes through i18n.tr before it is shown, and a new click handler object is
        // created on each recomposition.
        LinkButton(i18n.tr(texts[2]), InternalSectionStatsClick(statisticsManager))
    }

    companion object {
        private val texts: Array<String>

        // Unpacks the encoded string table: each chunk is prefixed by its length
        init {
            val strings = Array<String?>(3) { "" }
            var index = 0
            val string = ""
            val length = "".length
            var chunkLength = '"'.code
            var current = -1
            // Each pass steps over the length character, decodes up to chunkLength characters, and
            // then jumps past them. The loop stops when that position reaches the end; otherwise
            // it reads the next chunk's length from the character found there.
            while (true) {
                current++
                strings[index++] = decodeString(51, toXorChars(string.substring(current, minOf(current + chunkLength, string.length))))
                current += chunkLength
                if (current >= length) {
                    break
                }
                chunkLength = string[current].code
            }
            @Suppress("UNCHECKED_CAST")
            texts = strings as Array<String>
        }

        private fun toXorChars(text: String): CharArray {
            val chars = text.toCharArray()
            // Only a chunk that is exactly one character long gets this extra XOR before
            // decodeString runs.
            if (chars.size == 1) {
                chars[0] = (chars[0].code xor 0x3b).toChar()
            }
            return chars
        }

        private fun decodeString(key: Int, chars: CharArray): String {
            for (position in chars.indices) {
                val mask = when (position % 7) {
                    0 -> 52
                    1 -> 25
                    2 -> 8
                    3 -> 123
                    4 -> 11
                    5 -> 5
                    else -> 59
                }
                // The key is combined with a mask that repeats every seven positions, so position
                // 7 uses the same mask as position 0.
                chars[position] = (chars[position].code xor (key xor mask)).toChar()
            }
            // intern returns the pooled instance, so equal decoded strings share one object.
            return String(chars).intern()
        }
    }
}
