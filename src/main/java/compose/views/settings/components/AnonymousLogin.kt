/*
 * Logs a mouse-triggered LOGIN event and then starts the provider's login, with the same calls as
 * accountLogin.
 */
package compose.views.settings.components

import com.jetbrains.toolbox.accounts.JetBrainsAccountProvider
import com.jetbrains.toolbox.fus.Fus
import com.jetbrains.toolbox.fus.FusEnums
import com.jetbrains.toolbox.manager.StatisticsManager

internal fun anonymousLogin(statisticsManager: StatisticsManager, jba: JetBrainsAccountProvider) {
    // Uses the same counter, action and generator values as accountLogin, so statistics do not
    // tell the two paths apart.
    statisticsManager.logger.log(Fus.Counters.UI.jetBrainsAccount, FusEnums.UIAction.LOGIN, FusEnums.UIGenerator.MOUSE)
    jba.initiateLogin()
}
