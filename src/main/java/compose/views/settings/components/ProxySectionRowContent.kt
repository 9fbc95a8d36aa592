/*
 * Lays out two stacked text inputs for proxy authentication: a username read from the current
 * SelfSettings, and a masked password taken from savedPasswordState rather than from the settings.
 * Edits go to ProxyAuthUpdater and ProxyPasswordUpdater, which both get the SettingsManager; the
 * password updater also gets the mutable password state. Labels are translated through I18n from a
 * table that the companion object builds once by XOR-decoding encoded segments.
 */
package compose.views.settings.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.text.input.PasswordVisualTransformation

import com.jetbrains.toolbox.SettingsManager
import com.jetbrains.toolbox.datamodel.SelfSettings

import jewel.Input

import org.xnap.commons.i18n.I18n

internal class ProxySectionRowContent(
    private val i18n: I18n,
    private val settingsState: State<SelfSettings>,
    private val settingsManager: SettingsManager,
    private val savedPasswordState: MutableState<String>,
) {
    @Composable
    @Suppress("LongMethod")
    operator fun invoke(scope: RowScope) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Reading settingsState.value here means a settings change recomposes the username
            // field.
            Input(
                value = settingsState.value.proxy.auth.username,
                onChange = ProxyAuthUpdater(settingsManager = settingsManager),
                label = i18n.tr(strings[6]),
            )

            // PasswordVisualTransformation masks only what is shown on screen; the state still
            // holds plain text.
            Input(
                value = savedPasswordState.value,
                onChange = ProxyPasswordUpdater(
                    settingsManager = settingsManager,
                    savedPassword = savedPasswordState,
                ),
                label = i18n.tr(strings[0]),
                visualTransformation = PasswordVisualTransformation(),
            )
        }
    }

    private companion object {
        // The label texts are stored encoded and decoded once when the class loads.
        private val strings: Array<String> = decodeStrings()

        private fun decodeStrings(): Array<String> {
            val decoded = ArrayList<String>(8)
            decodeSegment("", 19, decoded)
            decodeSegment("", 11, decoded)
            return decoded.toTypedArray()
        }

        // Chunks follow each other; every chunk after the first (length 8) is prefixed by its length.
        private fun decodeSegment(encoded: String, key: Int, out: MutableList<String>) {
            // An empty segment adds eight empty entries instead of being skipped.
            if (encoded.isEmpty()) return repeat(8) { out.add("") }
            // Each pass first steps over one character: the first time, this moves start from -1
            // to index 0. Later, it skips the length prefix read at the end of the previous pass.
            // For example, the first chunk covers indexes 0 to 7 and start then becomes 8. The
            // character at 8 gives the next length, and that chunk begins at 9.
            var start = -1
            var length = 8
            while (true) {
                start++
                out.add(decode(key, prepare(encoded.substring(start, start + length))))
                start += length
                // The loop stops once the position after a chunk reaches the end, so no prefix is
                // read past the last chunk.
                if (start >= encoded.length) return
                length = encoded[start].code
            }
        }

        private fun prepare(text: String): CharArray {
            val chars = text.toCharArray()
            // Only one-character chunks get this extra XOR before the shared decode step.
            if (chars.size == 1) {
                chars[0] = (chars[0].code xor 0x6f).toChar()
            }
            return chars
        }

        private fun decode(key: Int, chars: CharArray): String {
            for (index in chars.indices) {
                // The mask repeats every seven positions and is combined with the segment key, so
                // each character is XORed with key xor mask.
                val mask = when (index % 7) {
                    0 -> 87
                    1 -> 70
                    2 -> 48
                    3 -> 89
                    4 -> 29
                    5 -> 37
                    else -> 111
                }
                chars[index] = (chars[index].code xor (key xor mask)).toChar()
            }
            // intern returns the pooled instance for equal strings.
            return String(chars).intern()
        }
    }
}
