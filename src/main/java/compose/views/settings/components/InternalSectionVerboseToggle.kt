package compose.views.settings.components

import com.jetbrains.toolbox.SettingsManager
import kotlinx.coroutines.flow.update

/**
 * Class responsible for updating the verbose setting of the internal section.
 *
 * @property settingsManager The settings manager used to access and update the settings.
 */
class InternalSectionVerboseToggle(private val settingsManager: SettingsManager) :
    (Boolean) -> Unit {

    /**
     * Updates the verbose setting in the settings manager.
     *
     * @param value The new value for the verbose setting.
     */
    override fun invoke(value: Boolean) {
        settingsManager.settings.update { current ->
            current.copy(
                internal = current.internal.copy(verbose = value)
            )
        }
    }
}
