/*
 * Sealed, so every instance is one of this package's subclasses, such as SpaceServiceInstance.
 */
package com.jetbrains.toolbox.datamodel

// A connected instance of a service
sealed class ServiceInstance {
    abstract val id: String
    abstract val parent: Service<*>
    abstract val name: String
    abstract val domain: String
    abstract val instanceUrl: String

    /**
     * An empty filter matches every instance.
     */
    fun matches(filter: String): Boolean = listOf(name, domain, instanceUrl).any { it.contains(filter, ignoreCase = true) }
}
