package com.jetbrains.toolbox.datamodel

// A typed link of a feed item or service (home, documentation, blog ...); the translated forms come with service data
data class ApplicationManagerModelAdditionalLink(
    val type: String,
    val name: String,
    val link: String,
    val nameTranslated: String? = null,
    val linkTranslated: String? = null,
)
