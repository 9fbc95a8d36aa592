/*
 * Lays out a top-aligned row in three parts: a translated label from entry 4 of a string table, a
 * single space, then the login link drawn inside JewelTheme(true). The table has seven slots and
 * is built once, when the class loads. It comes from two packed parts, read in order, each with
 * its own first chunk length and XOR key. Chunks are length-prefixed and decoded with a
 * position-cycled mask, as in LoginLinkContent, but with a different mask table and
 * single-character XOR.
 */
package views

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import com.jetbrains.tbe.config.machine.TbeMachineConfig
import com.jetbrains.toolbox.accounts.AccountManager
import com.jetbrains.toolbox.accounts.ToolboxEnterpriseAccountProvider
import jewel.JewelTheme
import jewel.body3
import org.xnap.commons.i18n.I18n

internal class LoginRowContent(
    private val i18n: I18n,
    private val accountManager: AccountManager,
    private val enterpriseAccountProvider: ToolboxEnterpriseAccountProvider,
    private val actualConfig: TbeMachineConfig
) {
    @Composable
    @Suppress("ComposableNaming")
    fun Content() {
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            run {
                // Index 4 must lie within the seven slots that decodeAll fills.
                val label = i18n.tr(decodedStrings[4])
                Text(label)
            }

            // A lone space in the body3 style separates the label from the link.
            Text(
                " ",
                style = MaterialTheme.typography.body3
            )

            JewelTheme(true) {
                // A new LoginLinkContent is built on each recomposition, always from the same four
                // dependencies.
                LoginLinkContent(i18n, accountManager, enterpriseAccountProvider, actualConfig).Content()
            }
        }
    }

    companion object {
        // Strings are kept XOR-encoded in two packed parts of length-prefixed chunks and decoded once at class load.
        private val decodedStrings: Array<kotlin.String> = decodeAll()

        @Suppress("UNCHECKED_CAST")
        private fun decodeAll(): Array<kotlin.String> {
            val result = Array<kotlin.String?>(7) { "" }
            var count = 0
            var packed = ""
            var length = packed.length
            var chunkLength = '\u001c'.code
            // The key is 17 for the first part and 102 for the second. It is passed to decode for
            // every chunk of that part.
            var key = 17
            var index = -1
            var lastPart = false
            while (true) {
                index++
                result[count++] = decode(key, prepare(packed.substring(index, minOf(index + chunkLength, packed.length))))
                index += chunkLength
                // While index is still inside the current part, the character there gives the next
                // chunk's length, and continue skips the part switch.
                if (index < length) {
                    chunkLength = packed[index].code
                    continue
                }
                // lastPart makes the switch happen only once. When the second part runs out, the
                // loop ends.
                if (lastPart) {
                    break
                }
                // Resets the state for the second part: new text, a first chunk length of 74 from
                // 'J', key 102, and index -1 so the next increment starts at 0.
                packed = ""
                length = packed.length
                chunkLength = 'J'.code
                key = 102
                index = -1
                lastPart = true
            }
            return result as Array<kotlin.String>
        }

        private fun prepare(text: kotlin.String): CharArray {
            val chars = text.toCharArray()
            if (chars.size == 1) {
                // Single-character chunks here use 0x6a, not the 0x6e used in LoginLinkContent.
                chars[0] = (chars[0].code xor 0x6a).toChar()
            }
            return chars
        }

        private fun decode(key: Int, chars: CharArray): kotlin.String {
            for (position in chars.indices) {
                // This mask table differs from LoginLinkContent's, so neither class can decode the
                // other's text.
                val mask = when (position % 7) {
                    0 -> 70
                    1 -> 25
                    2 -> 79
                    3 -> 81
                    4 -> 10
                    5 -> 82
                    else -> 106
                }
                // Each character is XORed with key xor mask. Applying the same step again would
                // restore the input.
                chars[position] = (chars[position].code xor (key xor mask)).toChar()
            }
            return kotlin.text.String(chars).intern()
        }
    }
}
