package com.jetbrains.toolbox.datamodel

// A tool of the feed: its latest item, all its builds and the builds of it that are installed
data class ApplicationManagerModelRemoteEntryModel(
    val feedItem: ApplicationManagerModelRemoteFeedItem,
    val versions: List<RemoteFeedItem> = emptyList(),
    val installedBuilds: Set<String> = emptySet(),
)
