/*
 * Holds the login coroutine's body: a suspend extension on CoroutineScope that asks the account
 * provider to begin login with the config.
 */
package views

import com.jetbrains.tbe.config.machine.TbeMachineConfig
import com.jetbrains.toolbox.accounts.ToolboxEnterpriseAccountProvider
import kotlinx.coroutines.CoroutineScope

internal class LoginCoroutine(
    private val enterpriseAccountProvider: ToolboxEnterpriseAccountProvider,
    private val actualConfig: TbeMachineConfig
) {
    /**
     * Callers must be inside a scope. LoginClick supplies one through launch plus run.
     */
    suspend fun CoroutineScope.invokeSuspend() {
        enterpriseAccountProvider.initiateLogin(actualConfig)
    }
}
