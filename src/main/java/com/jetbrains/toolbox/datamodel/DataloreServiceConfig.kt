package com.jetbrains.toolbox.datamodel

import com.jetbrains.toolbox.OSIntegrationManager

// The data-notebook service opens its page through the OS integration once connected
class DataloreServiceConfig(val osIntegrationManager: OSIntegrationManager) : ServiceConfig
