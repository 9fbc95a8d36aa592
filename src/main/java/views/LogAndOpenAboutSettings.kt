/*
 * Records a settings-open usage event as a mouse-triggered open, then navigates to the Settings
 * screen with its About tab selected.
 */
package views

import com.jetbrains.toolbox.fus.Fus
import com.jetbrains.toolbox.manager.StatisticsManager
import compose.navigation.Navigator
import compose.views.settings.SettingsTabs
import navigation.Screen

suspend fun logAndOpenAboutSettings(statisticsManager: StatisticsManager, navigator: Navigator) {
    statisticsManager.logger.logVararg(Fus.Counters.UI.selfSettings, OpenAboutSettingsFusAction)
    navigator.navigate(Screen.Settings(SettingsTabs.About))
}
