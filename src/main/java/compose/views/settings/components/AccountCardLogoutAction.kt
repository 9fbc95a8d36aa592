/*
 * Click handler that records a logout UI event for statistics and then logs the active account
 * out, both inside a coroutine launched on the account provider.
 */
package compose.views.settings.components

import com.jetbrains.toolbox.accounts.JetBrainsAccount
import com.jetbrains.toolbox.accounts.JetBrainsAccountProvider
import com.jetbrains.toolbox.fus.Fus
import com.jetbrains.toolbox.fus.FusEnums.UIAction
import com.jetbrains.toolbox.fus.FusEnums.UIGenerator
import com.jetbrains.toolbox.manager.StatisticsManager
import kotlinx.coroutines.launch

internal class AccountCardLogoutAction(
    private val jba: JetBrainsAccountProvider,
    private val statisticsManager: StatisticsManager,
    private val activeAccount: JetBrainsAccount,
) : () -> Unit {
    override fun invoke() {
        // Both steps run in order inside the coroutine, so the event is logged before logout is
        // requested; invoke itself returns without waiting for either.
        jba.launch {
            statisticsManager.logger.log(
                Fus.Counters.UI.jetBrainsAccount,
                UIAction.LOGOUT,
                UIGenerator.MOUSE
            )
            jba.logout(activeAccount.id)
        }
    }
}
