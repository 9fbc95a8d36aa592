package compose.views.settings.components

import com.jetbrains.toolbox.SettingsManager
import kotlinx.coroutines.flow.update

/**
 * This class implements the function to handle the UI toggle for the internal section settings.
 *
 * @param settingsManager The SettingsManager instance used for accessing and modifying the settings.
 */
class InternalSectionUiToggle(private val settingsManager: SettingsManager) : (Boolean) -> Unit {

    /**
     * Updates the UI enabled setting in the SettingsManager.
     */
    override fun invoke(enabled: Boolean) {
        settingsManager.settings.update { current ->
            current.copy(
                ui = current.ui.copy(enabled = enabled)
            )
        }
    }
}
