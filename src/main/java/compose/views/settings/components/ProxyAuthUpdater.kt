/*
 * Takes a new proxy username from a text input and writes it into the settings state held by
 * SettingsManager. Each call rebuilds the settings through nested copies, so only the proxy auth
 * changes and every other field keeps its value.
 */
package compose.views.settings.components

import com.jetbrains.toolbox.SettingsManager
import kotlinx.coroutines.flow.update

class ProxyAuthUpdater(private val settingsManager: SettingsManager) : (String) -> Unit {
    override fun invoke(username: String) {
        // The update extension from kotlinx.coroutines applies the lambda atomically and retries
        // it if another writer changed the value, so edits made at the same time are not lost.
        settingsManager.settings.update {
            // The text goes in as the first positional argument of the auth copy.
            it.copy(proxy = it.proxy.copy(auth = it.proxy.auth.copy(username)))
        }
    }

    companion object {
        private val parameterName = decodeString(114, toXorChars(""))
        // Single-character strings get an extra xor before decoding.
        private fun toXorChars(s: String): CharArray {
            val cs = s.toCharArray()
            if (cs.size == 1) {
                cs[0] = (cs[0].code xor 52).toChar()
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
                cs[i2] = (c.code xor (i xor if (i7 == 0) 47 else if (i7 == 1) 30 else if (i7 == 2) 33 else if (i7 == 3) 94 else if (i7 == 4) 107 else if (i7 == 5) 15 else 52)).toChar()
                i2++
            }
            return String(cs).intern()
        }
    }
}
