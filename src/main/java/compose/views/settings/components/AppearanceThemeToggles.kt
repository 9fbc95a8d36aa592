/*
 * Shows a theme selector and writes the picked theme into shared settings. Its labels come from a
 * companion string table built once at class load with the same chunk-and-XOR scheme: unpack
 * splits length-prefixed chunks, prepareChars flips a lone char with 0x50, and decodeString XORs
 * with the key combined with a seven-value mask. The selected item is read from the settings
 * State, so a theme written through SettingsManager appears on the next recomposition.
 */
package compose.views.settings.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

import com.jetbrains.toolbox.OS
import com.jetbrains.toolbox.SettingsManager
import com.jetbrains.toolbox.datamodel.SelfSettings
import com.jetbrains.toolbox.datamodel.Theme

import compose.jewel.ToggleButtonGroup
import compose.jewel.ToggleButtonItem

import kotlinx.coroutines.flow.update

import org.xnap.commons.i18n.I18n

class AppearanceThemeToggles(
    private val i18n: I18n,
    private val settings: State<SelfSettings>,
    private val settingsManager: SettingsManager
) {
    @Composable
    operator fun invoke() {
        // On Linux only Light and Dark are offered; other systems also get System, placed between
        // them.
        val items = if (OS.isLinux) listOf(
            ToggleButtonItem(
                Theme.Light,
                i18n.tr(strings[1])
            ),
            ToggleButtonItem(
                Theme.Dark,
                i18n.tr(strings[5])
            )
        ) else listOf(
            ToggleButtonItem(
                Theme.Light,
                i18n.tr(strings[2])
            ),
            ToggleButtonItem(
                Theme.System,
                i18n.tr(strings[9])
            ),
            ToggleButtonItem(
                Theme.Dark,
                i18n.tr(strings[0])
            )
        )
        // update reruns the block if the flow changes concurrently, and copy keeps every other UI
        // field, so only theme changes.
        ToggleButtonGroup(settings.value.ui.theme, items) { item ->
            settingsManager.settings.update { currentSettings ->
                currentSettings.copy(ui = currentSettings.ui.copy(theme = item))
            }
        }
    }

    companion object {
        // Encoded string table, unpacked once when the class is loaded
        private val strings: Array<String?> = buildStrings()

        private fun buildStrings(): Array<String?> {
            val result = Array<String?>(10) { "" }
            var count = unpack(result, 0, "", 4, 62)
            count = unpack(result, count, "", 15, 14)
            return result
        }

        // Splits length-prefixed chunks out of the data and decodes each one
        private fun unpack(result: Array<String?>, start: Int, data: String, firstLength: Int, key: Int): Int {
            var count = start
            var length = firstLength
            var pos = -1
            while (true) {
                pos++
                result[count++] = decodeString(key, prepareChars(data.substring(pos, minOf(pos + length, data.length))))
                pos += length
                if (pos >= data.length) return count
                length = data[pos].code
            }
        }

        private fun prepareChars(s: String): CharArray {
            val chars = s.toCharArray()
            if (chars.size == 1) {
                chars[0] = (chars[0].code xor 0x50).toChar()
            }
            return chars
        }

        private fun decodeString(key: Int, chars: CharArray): String {
            for (index in chars.indices) {
                val mask = when (index % 7) {
                    0 -> 60
                    1 -> 68
                    2 -> 105
                    3 -> 71
                    4 -> 37
                    5 -> 51
                    else -> 80
                }
                // Example: key 62 at index 0 uses mask 60, so the XOR value is 62 xor 60 = 2; key
                // 14 at index 3 uses mask 71, giving 73.
                chars[index] = (chars[index].code xor (key xor mask)).toChar()
            }
            // intern returns the pooled instance, so equal decoded strings share one object.
            return String(chars).intern()
        }
    }
}
