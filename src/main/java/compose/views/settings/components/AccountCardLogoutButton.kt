/*
 * Shows a button labelled with a translated string from a table built once when the file loads;
 * clicking it runs an AccountCardLogoutAction for the active account. The table comes from cutting
 * an encoded string into chunks and unmasking each chunk with a position-based XOR.
 */
package compose.views.settings.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import com.jetbrains.toolbox.accounts.JetBrainsAccount
import com.jetbrains.toolbox.accounts.JetBrainsAccountProvider
import com.jetbrains.toolbox.manager.StatisticsManager
import jewel.Button
import org.xnap.commons.i18n.I18n

// Obfuscated string table; entry 2 is the translation key of the button label
private val logoutButtonStrings: Array<String?> = run {
    val strings = Array<String?>(3) { "" }
    var index = 0
    val encoded = ""
    val length = encoded.length
    // The first chunk length is fixed; each later chunk length is read from the character just
    // before that chunk, and the offset++ at the top of the loop skips that character.
    var chunkLength = '\n'.code
    var offset = -1
    while (true) {
        offset++
        strings[index++] = unmask(8, toMaskedChars(encoded.substring(offset, minOf(offset + chunkLength, encoded.length))))
        offset += chunkLength
        if (offset >= length) break
        chunkLength = encoded[offset].code
    }
    strings
}

private fun toMaskedChars(text: String): CharArray {
    val chars = text.toCharArray()
    // Only a chunk of exactly one character gets this extra XOR before the positional unmask.
    if (chars.size == 1) {
        chars[0] = (chars[0].code xor 0x25).toChar()
    }
    return chars
}

private fun unmask(key: Int, chars: CharArray): String {
    for (position in chars.indices) {
        // The mask repeats every seven positions and is combined with key, so unmasking twice with
        // the same key gives back the input.
        val mask = when (position % 7) {
            0 -> 31
            1 -> 62
            2 -> 93
            3 -> 127
            4 -> 126
            5 -> 110
            else -> 37
        }
        chars[position] = (chars[position].code xor (key xor mask)).toChar()
    }
    return String(chars).intern()
}

internal class AccountCardLogoutButton(
    private val i18n: I18n,
    private val jba: JetBrainsAccountProvider,
    private val statisticsManager: StatisticsManager,
    private val activeAccount: JetBrainsAccount,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(receiver: RowScope) {
        Button(
            i18n.tr(
                logoutButtonStrings[2]
            ),
            AccountCardLogoutAction(
                jba = jba,
                statisticsManager = statisticsManager,
                activeAccount = activeAccount,
            ),
        )
    }
}
