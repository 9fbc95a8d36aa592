package com.jetbrains.toolbox.datamodel

// A connection to the data-notebook service
data class DataloreServiceInstance(
    override val id: String,
    override val parent: Service<*>,
    override val name: String,
    override val domain: String,
    override val instanceUrl: String,
) : ServiceInstance()
