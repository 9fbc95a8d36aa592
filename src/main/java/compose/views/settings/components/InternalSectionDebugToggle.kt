package compose.views.settings.components

import com.jetbrains.toolbox.SettingsManager
import kotlinx.coroutines.flow.update

/**
 * A class that updates the debug setting in the settings manager.
 *
 * @param settingsManager The settings manager instance.
 */
class InternalSectionDebugToggle(private val settingsManager: SettingsManager) :
    (Boolean) -> Unit {

    /**
     * Updates the debug setting in the settings manager.
     *
     * @param value The new debug setting value.
     */
    override fun invoke(value: Boolean) {
        settingsManager.settings.update { current ->
            current.copy(
                internal = current.internal.copy(debug = value)
            )
        }
    }
}
