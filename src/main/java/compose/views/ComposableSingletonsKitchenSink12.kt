/*
 * Shows the active account's avatar, name and email next to two editable inputs that act as a
 * small form. Labels and fallback texts come from STRINGS, which decodeStrings builds once by
 * cutting encoded blocks into chunks and passing each through toChars and then decode. invoke
 * reads the account and settings each time it composes, but the typed values live in remembered
 * state, so edits survive recomposition.
 */
package compose.views

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.jetbrains.toolbox.accounts.jba
import com.jetbrains.toolbox.demo.localAccountManager
import com.jetbrains.toolbox.demo.localSettingsManager
import compose.components.Avatar
import jewel.Input
import jewel.Label
import jewel.unit

/**
 * Shows the active account information with editable text fields.
 * It works as a very simple form.
 */
object ComposableSingletonsKitchenSink12 {

    /**
     * Built once when the object is first used; every index read below must stay under the table
     * size of 21.
     */
    private val STRINGS: Array<String> = decodeStrings()

    @Composable
    operator fun invoke(scope: RowScope) {
        with(scope) {
            val jba = localAccountManager.current.jba
            val settings = localSettingsManager.current.settings.value
            val accounts = jba.accounts.value

            // If no id matches the active one this is null; if several match, the first wins.
            val account = accounts.filter { it.id == settings.jba.active }.firstOrNull()

            // No account gives STRINGS[19]; an account with a null name gives STRINGS[7]; a
            // present name is trimmed.
            val fullName = if (account == null) STRINGS[19] else account.fullName?.trim() ?: STRINGS[7]
            val email = if (account == null) STRINGS[1] else account.email ?: STRINGS[9]

            // remember has no keys here, so the state keeps its first value even if fullName later
            // changes.
            val name = remember { mutableStateOf(fullName) }
            val emails = remember { mutableStateOf(email) }

            Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                // A cleared field makes the avatar fall back to the account-derived value instead
                // of an empty name.
                val userFullName = name.value.ifEmpty { fullName }
                val userEmail = emails.value.ifEmpty { email }
                Avatar(name = userFullName, seed = userEmail)
                Spacer(modifier = Modifier.width(2.unit))
                Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                    Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                        Label(text = STRINGS[2], modifier = Modifier.alignByBaseline())
                        Spacer(modifier = Modifier.width(0.5.unit))
                        // Each keystroke writes into the state, which triggers recomposition; the
                        // placeholder shows the derived name while the field is empty.
                        Input(name.value,
                            modifier = Modifier.alignByBaseline().width(220.dp),
                            onChange = {
                                name.value = it
                            },
                            placeholder = fullName)
                    }
                    Spacer(modifier = Modifier.height(0.5.unit))
                    Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                        Label(text = STRINGS[20], modifier = Modifier.alignByBaseline())
                        Spacer(modifier = Modifier.width(0.5.unit))
                        Input(emails.value,
                            modifier = Modifier.alignByBaseline().width(220.dp),
                            onChange = {
                                emails.value = it
                            },
                            placeholder = email)
                    }
                }
            }
        }
    }

    // Builds the string table from its two encoded blocks.
    private fun decodeStrings(): Array<String> {
        val strings = Array<String?>(21) { "" }
        var count = 0
        var data = ""
        var length = data.length
        // pos starts at -1 because the loop increments it before the first read.
        var chunk = 33
        var pos = -1
        var key = 60
        var secondBlock = false
        while (true) {
            pos++
            strings[count++] = decode(key, toChars(data.substring(pos, minOf(pos + chunk, data.length))))
            // After a chunk, pos lands on the character holding the next chunk's length: chunk 33
            // from 0 reads 0 to 32, the length sits at 33 and the next chunk starts at 34.
            pos += chunk
            if (pos < length) {
                chunk = data[pos].code
                continue
            }
            // Only the second block ends the loop; the first switches to new data with chunk
            // length 10 and key 124.
            if (secondBlock) {
                break
            }
            data = ""
            length = data.length
            chunk = 10
            pos = -1
            key = 124
            secondBlock = true
        }
        // Every slot starts as a non-null empty string, so the cast holds even for unfilled slots.
        @Suppress("UNCHECKED_CAST")
        return strings as Array<String>
    }

    /**
     * Only one-character chunks get an extra XOR with 0x6f before decode; longer ones pass through
     * unchanged.
     */
    private fun toChars(s: String): CharArray {
        val chars = s.toCharArray()
        if (chars.size == 1) {
            chars[0] = (chars[0].code xor 0x6f).toChar()
        }
        return chars
    }

    private fun decode(key: Int, chars: CharArray): String {
        for (index in chars.indices) {
            // The mask cycles every seven characters, so index 9 uses the same mask as index 2,
            // which is 17.
            val mask = when (index % 7) {
                0 -> 81
                1 -> 118
                2 -> 17
                3 -> 109
                4 -> 13
                5 -> 54
                else -> 111
            }
            chars[index] = (chars[index].code xor (key xor mask)).toChar()
        }
        // intern returns the pooled instance, so equal decoded strings share one object.
        return String(chars).intern()
    }
}
