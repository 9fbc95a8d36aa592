/*
 * Moves the user onto a suggested enterprise machine configuration: it logs out any current
 * enterprise account, accepts the config, then starts a login against it.
 */
package compose.views

import com.jetbrains.toolbox.accounts.ToolboxEnterpriseAccount
import com.jetbrains.toolbox.accounts.ToolboxEnterpriseAccountProvider
import com.jetbrains.toolbox.enterprise.EnterpriseConfigManager
import com.jetbrains.toolbox.enterprise.ToolboxEnterpriseMachineConfigSuggestion

internal class AcceptEnterpriseConfig(
    private val activeAccount: ToolboxEnterpriseAccount?,
    private val enterprise: ToolboxEnterpriseAccountProvider,
    private val configManager: EnterpriseConfigManager,
    private val machineConfig: ToolboxEnterpriseMachineConfigSuggestion,
) {

    suspend fun acceptAndLogin() {
        // A null activeAccount means no one is signed in, so only the accept and login steps run.
        if (activeAccount != null) {
            enterprise.logout(activeAccount.id)
        }
        configManager.acceptConfigFromLink(machineConfig)
        enterprise.initiateLogin(machineConfig.config)
    }
}
