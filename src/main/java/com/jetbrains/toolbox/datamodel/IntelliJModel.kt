package com.jetbrains.toolbox.datamodel

// Settings of an IDE-platform tool: heap size (e.g. "2048m") and data location
data class IntelliJModel(
    val xmx: String? = null,
    val defaultXmx: String = "",
    val dataLocation: String = "",
    val customIdeVersion: String? = null,
)
