package com.jetbrains.toolbox.datamodel

// An installed tool that can open a project; iconUrl is a data URL
data class OpenItem(
    val key: String,
    val applicationType: String,
    val channelId: String,
    val title: String,
    val iconUrl: String? = null,
)
