package compose.views.settings.components

import androidx.compose.foundation.layout.absoluteOffset
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import com.jetbrains.toolbox.SettingsManager
import com.jetbrains.toolbox.datamodel.GraphicsApi
import com.jetbrains.toolbox.datamodel.SelfSettings
import jewel.DropdownItem
import jewel.Select
import jewel.getUnit
import unnamed.WARNING_TEXT_COLOR

/**
 * This class represents the graphics API row content for the internal section in the settings view.
 *
 * @param settingsState The state of the SelfSettings.
 * @param settingsManager The manager for the settings.
 */
class InternalSectionLabel(
    private val settingsState: State<SelfSettings>,
    private val settingsManager: SettingsManager,
) {

    companion object {
        private val labelText = decodeChars(120, prepareChars(""))

        private fun prepareChars(s: String): CharArray {
            val chars = s.toCharArray()
            if (chars.size == 1) {
                chars[0] = (chars[0].code xor 0xe).toChar()
            }
            return chars
        }

        // Decodes an encoded string constant with a position-dependent XOR mask.
        private fun decodeChars(key: Int, chars: CharArray): String {
            for (index in chars.indices) {
                val mask = when (index % 7) {
                    0 -> 33
                    1 -> 47
                    2 -> 64
                    3 -> 6
                    4 -> 62
                    5 -> 50
                    else -> 14
                }
                chars[index] = (chars[index].code xor (key xor mask)).toChar()
            }
            return String(chars).intern()
        }
    }

    /**
     * Composable function that renders the graphics API selector and its warning note.
     */
    @Composable
    operator fun invoke() {
        val elements = GraphicsApi.AVAILABLE.map { api ->
            DropdownItem(label = api.name, value = api)
        }
        Select(
            items = elements,
            selectedValue = settingsState.value.internal.graphicsApi,
            onSelectedChange = InternalSectionGraphicsApi(settingsManager)
        )
        Text(
            modifier = Modifier.absoluteOffset(x = getUnit(0.35), y = getUnit(-0.25)),
            text = labelText,
            color = WARNING_TEXT_COLOR.current,
            style = MaterialTheme.typography.overline,
        )
    }
}
