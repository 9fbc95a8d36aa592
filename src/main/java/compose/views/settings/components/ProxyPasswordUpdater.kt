/*
 * Handed to a password input as a callable. Each call stores the new text in a Compose
 * MutableState and passes it to SettingsManager.setProxyPassword. The MutableState lets the input
 * show what was typed, while the password goes through its own setter instead of the settings flow
 * update that the username updater uses.
 */
package compose.views.settings.components

import androidx.compose.runtime.MutableState
import com.jetbrains.toolbox.SettingsManager

class ProxyPasswordUpdater(
    private val settingsManager: SettingsManager,
    private val savedPassword: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(password: String) {
        // The state is written first, so the field still shows the new text if the settings call
        // throws.
        savedPassword.value = password
        settingsManager.setProxyPassword(password)
    }

    companion object {
        private val parameterName = decodeString(41, toXorChars(""))
        // Single-character strings get an extra xor before decoding.
        private fun toXorChars(s: String): CharArray {
            val cs = s.toCharArray()
            if (cs.size == 1) {
                cs[0] = (cs[0].code xor 69).toChar()
            }
            return cs
        }
        // Decodes an encoded literal with a key and a 7-entry xor table.
        private fun decodeString(i: Int, cs: CharArray): String {
            val length = cs.size
            var i2 = 0
            while (i2 < length) {
                val c = cs[i2]
                val i7 = i2 % 7
                cs[i2] = (c.code xor (i xor if (i7 == 0) 93 else if (i7 == 1) 60 else if (i7 == 2) 58 else if (i7 == 3) 14 else if (i7 == 4) 3 else if (i7 == 5) 98 else 69)).toChar()
                i2++
            }
            return String(cs).intern()
        }
    }
}
