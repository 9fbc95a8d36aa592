package com.jetbrains.toolbox.datamodel

import kotlinx.coroutines.flow.StateFlow

// A kind of online service the user can connect instances of
class Service<T : ServiceInstance>(
    val id: String,
    val fusId: String,
    val requiresLogin: Boolean,
    val info: StateFlow<ServiceInfo>,
)
