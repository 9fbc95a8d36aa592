package com.jetbrains.toolbox

import com.jetbrains.toolbox.datamodel.ApplicationQuality
import com.jetbrains.toolbox.datamodel.RemoteFeedItem
import com.jetbrains.toolbox.datamodel.WhatsNew

// State of the program's own update: the running build's feed item and the validated newer build, if any
data class UpdateInfo(
    val updateAvailable: Boolean = false,
    val updateRunning: Boolean = false,
    val validatedUpdateInfo: RemoteFeedItem? = null,
    val lastChangeLogs: String = "",
    val currentFeedItem: RemoteFeedItem? = null,
    val filter: Filter = Filter(),
) {
    // The qualities (release, preview ...) the feed offers, in order
    data class Filter(val levels: List<ApplicationQuality> = emptyList())

    /**
     * Empty while no newer build is offered.
     */
    val version: String get() = validatedUpdateInfo?.version ?: ""
    val whats_new: WhatsNew? get() = validatedUpdateInfo?.whatsNew
    /**
     * Falls back to the running build's own version when the feed does not list it.
     */
    val current: String get() = currentFeedItem?.version ?: Build.version
}
