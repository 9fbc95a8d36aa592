/*
 * Callback that records whether app settings are applied automatically by atomically rewriting the
 * settings state.
 */
package compose.views.settings.components

import com.jetbrains.toolbox.SettingsManager
import com.jetbrains.toolbox.datamodel.SelfSettings

import kotlinx.coroutines.flow.update

class SettingsTypeUpdater(private val settingsManager: SettingsManager): (Boolean) -> Unit {

    override fun invoke(isAutomatic: Boolean) {
        settingsManager.settings.update {
            // Automatic maps to type 2 and manual to 1, while copy keeps every other field.
            it.copy(appSettingsType = if (isAutomatic) 2 else 1)
        }
    }

}
