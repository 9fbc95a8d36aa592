/*
 * Renders a clickable link that starts enterprise login through LoginClick when clicked. Its label
 * is entry 1 of a string table, translated through i18n. The companion builds that table once,
 * when the class loads. It splits the packed text into length-prefixed chunks and decodes each
 * chunk with a position-cycled XOR.
 */
package views

import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import com.jetbrains.tbe.config.machine.TbeMachineConfig
import com.jetbrains.toolbox.accounts.AccountManager
import com.jetbrains.toolbox.accounts.ToolboxEnterpriseAccountProvider
import compose.components.Link
import jewel.body3
import org.xnap.commons.i18n.I18n

internal class LoginLinkContent(
    private val i18n: I18n,
    private val accountManager: AccountManager,
    private val enterpriseAccountProvider: ToolboxEnterpriseAccountProvider,
    private val actualConfig: TbeMachineConfig
) {
    @Composable
    @Suppress("ComposableNaming")
    fun Content() {
        run {
            // Index 1 must be below the table size of 2 set in decodeAll.
            val label = i18n.tr(decodedStrings[1])
            Link(
                label,
                onClick = LoginClick(accountManager, enterpriseAccountProvider, actualConfig),
                style = MaterialTheme.typography.body3
            )
        }
    }

    companion object {
        // Strings are kept XOR-encoded in length-prefixed chunks and decoded once at class load.
        private val decodedStrings: Array<kotlin.String> = decodeAll()

        @Suppress("UNCHECKED_CAST")
        private fun decodeAll(): Array<kotlin.String> {
            // Two slots, each prefilled with an empty string. count advances by one for every
            // chunk decoded.
            val result = Array<kotlin.String?>(2) { "" }
            var count = 0
            val packed = ""
            val length = packed.length
            // The first chunk's length is a constant. Every later length is read from the
            // character that follows the previous chunk.
            var chunkLength = '\u0010'.code
            var index = -1
            while (true) {
                // Starting at -1, the first pass reads from index 0. On later passes this skips
                // the length character.
                index++
                result[count++] = decode(88, prepare(packed.substring(index, minOf(index + chunkLength, packed.length))))
                // With chunkLength 16, the first chunk covers 0 to 15 and index lands on 16, which
                // holds the next chunk's length.
                index += chunkLength
                if (index >= length) {
                    break
                }
                chunkLength = packed[index].code
            }
            return result as Array<kotlin.String>
        }

        private fun prepare(text: kotlin.String): CharArray {
            val chars = text.toCharArray()
            // A chunk of exactly one character gets one extra XOR before the shared decode step.
            if (chars.size == 1) {
                chars[0] = (chars[0].code xor 0x6e).toChar()
            }
            return chars
        }

        private fun decode(key: Int, chars: CharArray): kotlin.String {
            for (position in chars.indices) {
                // The mask repeats every 7 positions, so position 7 reuses position 0's mask.
                val mask = when (position % 7) {
                    0 -> 113
                    1 -> 113
                    2 -> 117
                    3 -> 3
                    4 -> 28
                    5 -> 56
                    else -> 110
                }
                chars[position] = (chars[position].code xor (key xor mask)).toChar()
            }
            // Interning makes equal decoded strings share one instance.
            return kotlin.text.String(chars).intern()
        }
    }
}
