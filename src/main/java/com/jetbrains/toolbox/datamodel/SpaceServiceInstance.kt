package com.jetbrains.toolbox.datamodel

// An organisation of the team-collaboration service; logoUrl is a data URL
data class SpaceServiceInstance(
    override val id: String,
    override val parent: Service<*>,
    override val name: String,
    override val domain: String,
    override val instanceUrl: String,
    val logoUrl: String? = null,
) : ServiceInstance()
