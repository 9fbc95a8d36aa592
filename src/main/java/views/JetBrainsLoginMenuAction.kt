/*
 * Records a mouse-driven login event in the statistics logger first, then starts login through the
 * given account provider.
 */
package views

import com.jetbrains.toolbox.accounts.JetBrainsAccountProvider
import com.jetbrains.toolbox.fus.Fus
import com.jetbrains.toolbox.fus.FusEnums
import com.jetbrains.toolbox.manager.StatisticsManager

fun loginFromMainMenu(
  statisticsManager: StatisticsManager,
  jba: JetBrainsAccountProvider
) {
  statisticsManager.logger.log(Fus.Counters.UI.jetBrainsAccount, FusEnums.UIAction.LOGIN, FusEnums.UIGenerator.MOUSE)
  jba.initiateLogin()
}
