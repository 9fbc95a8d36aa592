package com.jetbrains.toolbox.manager

import com.jetbrains.toolbox.datamodel.Service
import com.jetbrains.toolbox.datamodel.ServiceConfig
import com.jetbrains.toolbox.datamodel.ServiceInstance
import com.jetbrains.toolbox.datamodel.SpaceServiceInstance
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow

/** Knows the services the program can connect to and keeps the connected instances. */
interface ServiceManager : CoroutineScope {
    val services: List<Service<out ServiceInstance>>
    /**
     * The connected instances of every service, the organisations included.
     */
    val serviceInstances: StateFlow<List<ServiceInstance>>

    /** The team-collaboration service's part; read it as [space]. */
    val spaceService: SpaceServiceManager

    /** Connects a service that needs no sign-in. */
    suspend fun connect(service: Service<*>)

    /** Connects a service with its configuration; throws `InvalidUrlException` for a bad address. */
    suspend fun connect(serviceId: String, config: ServiceConfig)

    /**
     * For callers outside a coroutine; the suspending overload does the work.
     */
    fun disconnect(instance: ServiceInstance)

    suspend fun disconnect(instanceId: String)

    fun getSelectedItem(): String?
    fun selectItem(item: String)
    fun getActiveServicesFlow(): Flow<MutableList<String>>
}

/** The connected organisations of the team-collaboration service. */
interface SpaceServiceManager {
    val serviceInstances: StateFlow<List<SpaceServiceInstance>>

    /** Signs in to the organisation at [url]; throws with a message the dialog shows. */
    suspend fun signIn(url: String)
}

/**
 * Reads [ServiceManager.spaceService] on every access.
 */
val ServiceManager.space: SpaceServiceManager get() = spaceService
