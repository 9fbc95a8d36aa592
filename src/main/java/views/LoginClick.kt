/*
 * A click handler that can be passed wherever a () -> Unit is expected. Each call starts an
 * enterprise login for the held machine config.
 */
package views

import com.jetbrains.tbe.config.machine.TbeMachineConfig
import com.jetbrains.toolbox.accounts.AccountManager
import com.jetbrains.toolbox.accounts.ToolboxEnterpriseAccountProvider
import kotlinx.coroutines.launch

internal class LoginClick(
    private val accountManager: AccountManager,
    private val enterpriseAccountProvider: ToolboxEnterpriseAccountProvider,
    private val actualConfig: TbeMachineConfig
) : () -> Unit {
    override fun invoke() {
        // launch returns at once, so the click never blocks the UI. The login then runs in the
        // account manager's coroutine scope.
        accountManager.launch { LoginCoroutine(enterpriseAccountProvider, actualConfig).run { invokeSuspend() } }
    }
}
