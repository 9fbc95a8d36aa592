/*
 * Handles a UI language choice by logging a usage counter event that carries the new language,
 * then writing that language into the shared settings flow. The event is logged before the
 * settings change.
 */
package compose.views.settings.components

import com.jetbrains.toolbox.SettingsManager
import com.jetbrains.toolbox.datamodel.UILanguage
import com.jetbrains.toolbox.fus.Fus
import com.jetbrains.toolbox.manager.StatisticsManager
import compose.views.ChangeLanguageSettings

import kotlinx.coroutines.flow.update

class LanguageChangeHandler(
    private val statisticsManager: StatisticsManager,
    private val settingsManager: SettingsManager
) : (UILanguage) -> Unit {

    override fun invoke(newLanguage: UILanguage) {
        statisticsManager.logger.logVararg(Fus.Counters.UI.selfSettings, ChangeLanguageSettings(newLanguage))

        // copy replaces only language and keeps the other UI settings; update reruns the block on
        // concurrent writes.
        settingsManager.settings.update { currentSettings ->
            currentSettings.copy(ui = currentSettings.ui.copy(language = newLanguage))
        }
    }
}
