package com.jetbrains.toolbox.enterprise

import com.jetbrains.tbe.config.machine.TbeMachineConfig

// An organisation config offered by an invitation, waiting for the user to accept it
data class ToolboxEnterpriseMachineConfigSuggestion(val config: TbeMachineConfig)
