package compose.views.settings.components

import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.ModelUpdateReason
import com.jetbrains.toolbox.SettingsManager
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * This class implements the function to handle the log traffic toggle for internal section settings.
 *
 * @property settingsManager The SettingsManager instance used for managing application settings.
 * @property applicationManager The ApplicationManager instance used for managing applications.
 */
class InternalSectionLogTrafficToggle(
    private val settingsManager: SettingsManager,
    private val applicationManager: ApplicationManager,
) : (Boolean) -> Unit {

    /**
     * Updates the log traffic setting in the SettingsManager with the provided value.
     *
     * @param value The new value for the log traffic setting.
     */
    override fun invoke(value: Boolean) {
        settingsManager.settings.update { current ->
            current.copy(
                internal = current.internal.copy(logTraffic = value)
            )
        }

        applicationManager.launch {
            applicationManager.scheduleApplicationsListRefresh(ModelUpdateReason.CONFIG_CHANGED)
        }
    }
}
