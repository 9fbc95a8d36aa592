/*
 * Click handler that records a switch-account UI event and then asks the account provider, inside
 * launchWithSession, to switch to the other account.
 */
package compose.views.settings.components

import com.jetbrains.toolbox.accounts.JetBrainsAccount
import com.jetbrains.toolbox.accounts.JetBrainsAccountProvider
import com.jetbrains.toolbox.fus.Fus
import com.jetbrains.toolbox.fus.FusEnums.UIAction
import com.jetbrains.toolbox.fus.FusEnums.UIGenerator
import com.jetbrains.toolbox.manager.StatisticsManager

internal class AccountCardSwitchAction(
    private val statisticsManager: StatisticsManager,
    private val jba: JetBrainsAccountProvider,
    private val otherAccount: JetBrainsAccount,
) : () -> Unit {
    override fun invoke() {
        // Unlike the logout action, the event is logged right away, before any session work
        // starts.
        statisticsManager.logger.log(
            Fus.Counters.UI.jetBrainsAccount,
            UIAction.SWITCH,
            UIGenerator.MOUSE
        )
        jba.launchWithSession {
            jba.switchAccount(otherAccount.id)
        }
    }
}
