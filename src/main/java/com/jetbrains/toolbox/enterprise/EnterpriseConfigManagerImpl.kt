package com.jetbrains.toolbox.enterprise

import com.jetbrains.tbe.config.machine.TbeMachineConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow

/** The enterprise configuration: none for now; reading and keeping it come with the enterprise backend. */
class EnterpriseConfigManagerImpl : EnterpriseConfigManager {
    override val coroutineContext = SupervisorJob() + Dispatchers.Default

    override val solidConfig = MutableStateFlow<TbeMachineConfig?>(null)
    override val hasAdminLevelConfig: Boolean get() = false

    override suspend fun acceptConfigFromLink(suggestion: ToolboxEnterpriseMachineConfigSuggestion) {}
    override suspend fun leaveOrganization() {
        solidConfig.value = null
    }
}
