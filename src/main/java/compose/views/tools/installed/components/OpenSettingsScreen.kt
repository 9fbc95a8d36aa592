/*
 * Handles a request to open settings. It first logs a self-settings UI event filled in by
 * OpenMouseSettings, then navigates to the settings screen with the shell-scripts form field.
 */
package compose.views.tools.installed.components

import com.jetbrains.toolbox.fus.Fus
import com.jetbrains.toolbox.manager.StatisticsManager

import compose.components.form.FormFields
import compose.navigation.Navigator

import navigation.Screen

internal class OpenSettingsScreen(private val statisticsManager: StatisticsManager, private val navigator: Navigator) :
    Function0<Unit> {
    override fun invoke() {
        this@OpenSettingsScreen.statisticsManager.logger.logVararg(Fus.Counters.UI.selfSettings, OpenMouseSettings)
        this@OpenSettingsScreen.navigator.navigate(Screen.Settings(null, FormFields.ShellScripts))
    }
}
