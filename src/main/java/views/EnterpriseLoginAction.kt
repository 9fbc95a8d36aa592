/*
 * Suspending action that starts the enterprise account login with the machine config given at
 * construction, finishing when that call returns.
 */
package views

import com.jetbrains.tbe.config.machine.TbeMachineConfig
import com.jetbrains.toolbox.accounts.ToolboxEnterpriseAccountProvider
import kotlinx.coroutines.CoroutineScope

class EnterpriseLoginAction(private val enterpriseAccountProvider: ToolboxEnterpriseAccountProvider,private val actualConfig: TbeMachineConfig) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        enterpriseAccountProvider.initiateLogin(actualConfig)
    }
}
