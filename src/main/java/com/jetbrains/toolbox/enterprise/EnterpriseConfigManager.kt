package com.jetbrains.toolbox.enterprise

import com.jetbrains.tbe.config.machine.TbeMachineConfig
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.StateFlow

/** Reads the enterprise configuration of this machine and of this user. */
interface EnterpriseConfigManager : CoroutineScope {
    /** The configuration in force, or null when the program is not tied to an enterprise server. */
    val solidConfig: StateFlow<TbeMachineConfig?>

    /** True when an administrator set the configuration for the whole machine; then the user can't leave it. */
    val hasAdminLevelConfig: Boolean

    /** Keeps the configuration of an invitation as the user's own. */
    suspend fun acceptConfigFromLink(suggestion: ToolboxEnterpriseMachineConfigSuggestion)

    /** Drops the user's configuration. */
    suspend fun leaveOrganization()
}
