package com.jetbrains.toolbox.accounts

import com.jetbrains.tbe.config.machine.TbeMachineConfig
import com.jetbrains.toolbox.enterprise.EnterpriseConfigManager
import com.jetbrains.toolbox.enterprise.ToolboxEnterpriseMachineConfigSuggestion
import kotlinx.coroutines.flow.StateFlow

/** Signs in to the enterprise server named by the machine's configuration. */
interface ToolboxEnterpriseAccountProvider {
    /**
     * The signed-in account, or null when nobody is signed in.
     */
    val activeAccount: StateFlow<ToolboxEnterpriseAccount?>

    /** Not null while a sign-in is running. */
    val authState: StateFlow<Any?>

    /**
     * Signs in through the browser to the configuration's tbeServerUrl.
     */
    suspend fun initiateLogin(config: TbeMachineConfig)

    /** Signs in again when the session has expired. */
    suspend fun authenticate(config: TbeMachineConfig)

    suspend fun logout(accountId: String)

    /** Takes on a suggested configuration and signs in to its server. */
    suspend fun launchConfig(
        configManager: EnterpriseConfigManager,
        activeAccount: ToolboxEnterpriseAccount?,
        suggestion: ToolboxEnterpriseMachineConfigSuggestion,
    )
}
