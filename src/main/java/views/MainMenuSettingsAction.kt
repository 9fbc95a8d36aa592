package views

import com.jetbrains.toolbox.fus.Fus
import com.jetbrains.toolbox.manager.StatisticsManager

import compose.components.form.FormFields
import compose.navigation.Navigator

import navigation.Screen

/**
 * Invoked from the main menu. Logs the opening of the settings and navigates to the Settings screen
 * with the Account form selected.
 */
fun openSettingsFromMainMenu(
  statisticsManager: StatisticsManager,
  navigator: Navigator,
) {
  statisticsManager.logger.logVararg(Fus.Counters.UI.selfSettings, OpenSettingsLogAction)
  navigator.navigate(Screen.Settings(null, FormFields.Account))
}
