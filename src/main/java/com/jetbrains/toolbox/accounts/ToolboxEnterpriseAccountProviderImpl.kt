package com.jetbrains.toolbox.accounts

import com.jetbrains.tbe.config.machine.TbeMachineConfig
import com.jetbrains.toolbox.enterprise.EnterpriseConfigManager
import com.jetbrains.toolbox.enterprise.ToolboxEnterpriseMachineConfigSuggestion
import compose.views.AcceptEnterpriseConfig
import kotlinx.coroutines.flow.MutableStateFlow

/** The enterprise server's account: nobody is signed in for now; signing in comes with the enterprise backend. */
class ToolboxEnterpriseAccountProviderImpl : ToolboxEnterpriseAccountProvider {
    override val activeAccount = MutableStateFlow<ToolboxEnterpriseAccount?>(null)
    override val authState = MutableStateFlow<Any?>(null)

    override suspend fun initiateLogin(config: TbeMachineConfig) {}
    override suspend fun authenticate(config: TbeMachineConfig) {}
    override suspend fun logout(accountId: String) {}
    override suspend fun launchConfig(
        configManager: EnterpriseConfigManager,
        activeAccount: ToolboxEnterpriseAccount?,
        suggestion: ToolboxEnterpriseMachineConfigSuggestion,
    ) = AcceptEnterpriseConfig(activeAccount, this, configManager, suggestion).acceptAndLogin()
}
