package compose.views.settings.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import com.jetbrains.toolbox.manager.StatisticsManager
import compose.components.LinkButton
import org.xnap.commons.i18n.I18n

internal class InternalSectionStatsLambda(
    private val i18n: I18n,
    private val statisticsManager: StatisticsManager
) : (RowScope, Composer?, Int) -> Unit {
    @Composable
    override operator fun invoke(
        it: RowScope,
        composer: Composer?,
        i: Int
    ) {
        // Control flag from AccountCard: when set, the group end is skipped after the content
        val skipsAfter = skipsAfterContent()
        // Content is emitted unless the caller marked the group as skippable
        if (((i and 81) xor 16) != 0 || !composer!!.skipping) {
            LinkButton(
                i18n.tr(texts[2]),
                InternalSectionStatsClick(statisticsManager),
                null,
                false,
                false,
                null,
                composer,
                0,
                60
            )
            if (!skipsAfter) {
                return
            }
        }
        composer!!.skipToGroupEnd()
    }

    companion object {
        private val texts: Array<String>

        // Unpacks the encoded string table: each chunk is prefixed by its length
        init {
            val strings = arrayOfNulls<String>(3)
            var index = 0
            val string = ""
            val length = "".length
            var chunkLength = '"'.code
            var current = -1
            while (true) {
                current++
                strings[index++] = decodeString(51, toXorChars(string.substring(current, current + chunkLength)))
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
            if (chars.size < 2) {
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
                chars[position] = (chars[position].code xor (key xor mask)).toChar()
            }
            return String(chars).intern()
        }
    }
}
