package com.jetbrains.toolbox.datamodel

// A release quality level of the feed; a higher order is less stable
data class ApplicationQuality(
    val name: String = "",
    val nameTranslated: String? = null,
    val description: String? = null,
    val order: Int = 0,
)
