/*
 * Renders the row content of an account card for a signed-out user: a login link and a
 * registration link with a spacer between them. The labels and the registration URL come from a
 * string table that is unpacked once in the companion object. Login clicks go to
 * AnonymousLoginClick, which gets the account provider and the statistics manager. The
 * registration link logs a REGISTER usage event and carries its URL.
 */
package compose.views.settings.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.jetbrains.toolbox.accounts.JetBrainsAccountProvider
import com.jetbrains.toolbox.fus.Fus
import com.jetbrains.toolbox.fus.FusEnums.UIAction
import com.jetbrains.toolbox.fus.FusEnums.UIGenerator
import com.jetbrains.toolbox.manager.StatisticsManager
import compose.components.Link
import jewel.unit
import org.xnap.commons.i18n.I18n

internal class AnonymousCardContent(
    private val i18n: I18n,
    private val jba: JetBrainsAccountProvider,
    private val statisticsManager: StatisticsManager,
) {

    /**
     * The receiver is RowScope, so both links land in the caller's Row; indexes 5, 1 and 3 require
     * the table to hold at least six entries.
     */
    @Composable
    fun RowScope.invoke() {
        Link(
            text = i18n.tr(strings[5]),
            onClick = AnonymousLoginClick(jba, statisticsManager),
            style = MaterialTheme.typography.body2
        )
        Spacer(
            modifier = Modifier.width((2.5.unit))
        )
        Link(
            text = i18n.tr(strings[1]),
            onClick = { statisticsManager.logger.log(Fus.Counters.UI.jetBrainsAccount, UIAction.REGISTER, UIGenerator.MOUSE)},
            url = strings[3],
            style = MaterialTheme.typography.body2
        )
    }

    private companion object {
        private val strings: Array<String> = decodeStrings()

        // Unpacks the encoded string table: two blocks of length-prefixed segments, each block with its own key.
        private fun decodeStrings(): Array<String> {
            // There are six slots, filled in order by count, one for each decoded segment across
            // both blocks.
            val decoded = Array<String?>(6) { "" }
            var count = 0
            var block = ""
            var segmentLength = 22
            var key = 95
            var position = 0
            var secondBlock = false
            while (true) {
                decoded[count++] = decode(key, block.substring(position, minOf(position + segmentLength, block.length)))
                position += segmentLength
                if (position < block.length) {
                    // The character after each segment gives the next segment's length as its char
                    // code.
                    segmentLength = block[position++].code
                } else if (!secondBlock) {
                    secondBlock = true
                    block = ""
                    segmentLength = 17
                    key = 92
                    position = 0
                } else {
                    @Suppress("UNCHECKED_CAST")
                    return decoded as Array<String>
                }
            }
        }

        /**
         * Each character is XORed with key xor a mask that cycles by index modulo 7; for example,
         * key 95 at index 1 uses 95 xor 10 = 85. A single-character input is first XORed with
         * 0x20.
         */
        private fun decode(key: Int, text: String): String {
            val chars = text.toCharArray()
            if (chars.size == 1) {
                chars[0] = (chars[0].code xor 0x20).toChar()
            }
            for (index in chars.indices) {
                val mask = when (index % 7) {
                    0 -> 84
                    1 -> 10
                    2 -> 53
                    3 -> 107
                    4 -> 73
                    5 -> 122
                    else -> 32
                }
                chars[index] = (chars[index].code xor (key xor mask)).toChar()
            }
            return String(chars).intern()
        }
    }
}
