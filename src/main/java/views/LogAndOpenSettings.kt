/*
 * Records a settings-open usage event, then navigates to the Settings screen without naming a tab,
 * so the screen's default tab applies.
 */
package views

import com.jetbrains.toolbox.fus.Fus
import com.jetbrains.toolbox.manager.StatisticsManager
import compose.navigation.Navigator
import navigation.Screen

suspend fun logAndOpenSettings(statisticsManager: StatisticsManager, navigator: Navigator) {
    statisticsManager.logger.logVararg(Fus.Counters.UI.selfSettings, OpenSettingsFusAction)
    navigator.navigate(Screen.Settings())
}
