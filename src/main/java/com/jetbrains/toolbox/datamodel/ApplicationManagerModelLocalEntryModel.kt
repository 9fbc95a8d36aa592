package com.jetbrains.toolbox.datamodel

import com.jetbrains.toolbox.ActionProgress

// An installed (or detected) tool in one channel
data class ApplicationManagerModelLocalEntryModel(
    val feedItem: ApplicationManagerModelRemoteFeedItem,
    val channelId: String,
    val version: String,
    val installLocation: String,
    val fullPath: String,
    val displayPath: String,
    val settings: ChannelSettings? = null,
    val settingsModel: ToolSettingsModel = ToolSettingsModel(),
    val progress: ActionProgress? = null,
    val defaultUpdate: RemoteFeedItem? = null,
    val isDetected: Boolean = false,
    val missingPermissionMessage: String? = null,
    val customItems: Map<String, CustomItem> = emptyMap(),
) {
    // An add-on of the tool that can be activated
    data class CustomItem(val feedItem: ApplicationManagerModelRemoteFeedItem?)
}
