package com.jetbrains.toolbox

import com.jetbrains.toolbox.datamodel.RemoteFeedItem
import java.net.URI

/** Installs the tools the feed or a link proposes. */
interface FeedjetManager {
    /** Calls [listener] whenever a tool is proposed for installing. */
    fun proposeInstallItem(listener: suspend (RemoteFeedItem) -> Unit): Subscription<RemoteFeedItem>

    /**
     * Installs the build the item names, not the newest one.
     */
    suspend fun installFeedjet(item: RemoteFeedItem)

    // Overridden by the fallback in demo/CompositionLocals.kt only; nothing calls them
    fun getResource(resourceUri: String): ByteArray = ByteArray(0)

    fun click(resourceUri: URI) {}

    fun buttonClicked(id: String) {}
}
