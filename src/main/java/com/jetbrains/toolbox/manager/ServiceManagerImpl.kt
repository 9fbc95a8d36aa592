package com.jetbrains.toolbox.manager

import com.jetbrains.toolbox.datamodel.Service
import com.jetbrains.toolbox.datamodel.ServiceConfig
import com.jetbrains.toolbox.datamodel.ServiceInstance
import com.jetbrains.toolbox.datamodel.SpaceServiceInstance
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.update

/** The services: none are offered for now; the catalogue and connecting come with the services backend. */
class ServiceManagerImpl : ServiceManager {
    override val coroutineContext = SupervisorJob() + Dispatchers.Default

    override val services: List<Service<out ServiceInstance>> = emptyList()
    override val serviceInstances = MutableStateFlow<List<ServiceInstance>>(emptyList())

    override val spaceService: SpaceServiceManager = object : SpaceServiceManager {
        override val serviceInstances = MutableStateFlow<List<SpaceServiceInstance>>(emptyList())
        override suspend fun signIn(url: String) {}
    }

    override suspend fun connect(service: Service<*>) {}
    override suspend fun connect(serviceId: String, config: ServiceConfig) {}
    override fun disconnect(instance: ServiceInstance) {
        serviceInstances.update { it - instance }
    }
    override suspend fun disconnect(instanceId: String) {
        serviceInstances.update { list -> list.filterNot { it.id == instanceId } }
    }

    private var selectedItem: String? = null
    override fun getSelectedItem(): String? = selectedItem
    override fun selectItem(item: String) {
        selectedItem = item
    }
    override fun getActiveServicesFlow(): Flow<MutableList<String>> = flowOf(mutableListOf())
}
