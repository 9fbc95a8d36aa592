package com.jetbrains.toolbox.datamodel

// What a service says about itself; iconUrl is a data URL
data class ServiceInfo(
    val id: String,
    val name: String,
    val iconUrl: String? = null,
    val description: String = "",
    val descriptionTranslated: String? = null,
    val productOverview: ProductOverview = ProductOverview(),
)
