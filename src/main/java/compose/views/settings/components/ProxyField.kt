/*
 * Renders the proxy host and port inputs side by side in one form row. Each input reads its
 * current value from a settings State and sends edits to an updater built around the
 * SettingsManager. Because settings.value is read inside the composable, Compose redraws the row
 * when the settings change, so the fields show what the updaters wrote. Placeholder texts come
 * from the nested Texts object and are translated through I18n.
 */
package compose.views.settings.components

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import com.jetbrains.toolbox.SettingsManager
import com.jetbrains.toolbox.datamodel.SelfSettings
import compose.components.form.Field
import jewel.Input
import org.xnap.commons.i18n.I18n

class ProxyField(
    private val i18n: I18n,
    private val settings : State<SelfSettings>,
    private val settingsManager: SettingsManager,
) {
    @Composable
    operator fun invoke(scope: AnimatedVisibilityScope) {
        Field {
            // The weights 0.75, 0.05 and 0.20 add up to 1, so the host field gets three quarters
            // of the row, then a thin gap, then the port field.
            Input(
                settings.value.proxy.host,
                Modifier.weight(0.75f),
                onChange = ProxyHostUpdater(settingsManager),
                placeholder = i18n.tr(Texts.ProxyHostPlaceholder),
            )

            Spacer(modifier = Modifier.weight(0.05f))

            // A port of 0 is shown as an empty field, so the placeholder appears instead of a
            // literal zero. Any other port is shown as its number; for example, 8080 displays as
            // "8080".
            Input(
                if(settings.value.proxy.port == 0) "" else settings.value.proxy.port.toString(),
                Modifier.weight(0.20f),
                onChange = ProxyPortUpdater(settingsManager),
                placeholder = i18n.tr(Texts.ProxyPortPlaceholder),
            )
        }
    }

    private object Texts {
        public val ProxyHostPlaceholder = decodeString(100, toXorChars(""))
        public val ProxyPortPlaceholder = decodeString(100, toXorChars(""))
        // Single-character strings get an extra xor before decoding.
        private fun toXorChars(s: String): CharArray {
            val cs = s.toCharArray()
            if (cs.size == 1) {
                cs[0] = (cs[0].code xor 124).toChar()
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
                // The table entry is picked by position modulo 7, so characters 0 and 7 use the
                // same entry. Each character is xored with the key combined with that entry.
                cs[i2] = (c.code xor (i xor if (i7 == 0) 66 else if (i7 == 1) 36 else if (i7 == 2) 87 else if (i7 == 3) 51 else if (i7 == 4) 80 else if (i7 == 5) 4 else 124)).toChar()
                i2++
            }
            // Interning returns the pooled instance, so equal decoded texts share one object.
            return String(cs).intern()
        }
    }

    companion object {
        private val parameterName = decodeString(24, toXorChars(""))

        // Single-character strings get an extra xor before decoding.
        private fun toXorChars(s: String): CharArray {
            val cs = s.toCharArray()
            if (cs.size == 1) {
                cs[0] = (cs[0].code xor 40).toChar()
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
                cs[i2] = (c.code xor (i xor if (i7 == 0) 79 else if (i7 == 1) 86 else if (i7 == 2) 46 else if (i7 == 3) 67 else if (i7 == 4) 16 else if (i7 == 5) 82 else 40)).toChar()
                i2++
            }
            return String(cs).intern()
        }
    }
}
