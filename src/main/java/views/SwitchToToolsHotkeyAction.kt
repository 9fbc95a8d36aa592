/*
 * On every invocation, logs a hotkey-triggered switch under the tabs counter, then has the
 * navigator change to the Tools tab.
 */
package views

import com.jetbrains.toolbox.Tab
import com.jetbrains.toolbox.fus.Fus
import com.jetbrains.toolbox.fus.FusEnums
import com.jetbrains.toolbox.manager.StatisticsManager

import compose.navigation.Navigator

class SwitchToToolsHotkeyAction(
  private val statisticsManager: StatisticsManager,
  private val navigator: Navigator,
) : () -> Unit {
  override fun invoke() {
    statisticsManager.logger.log(Fus.Counters.UI.selfTabs, FusEnums.UIAction.SWITCH, FusEnums.UIGenerator.HOTKEY)
    navigator.changeTab(Tab.Tools)
  }
}
