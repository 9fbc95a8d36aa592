package com.jetbrains.toolbox

import com.jetbrains.toolbox.datamodel.RemoteFeedItem
import java.net.URI

/** Proposed tools: none are proposed for now; the feed and links come with the tools backend. */
class FeedjetManagerImpl : FeedjetManager {
    private val proposals = Signal<RemoteFeedItem>()

    override fun proposeInstallItem(listener: suspend (RemoteFeedItem) -> Unit) = proposals(listener)
    override suspend fun installFeedjet(item: RemoteFeedItem) {}
    override fun getResource(resourceUri: String): ByteArray = ByteArray(0)
    override fun click(resourceUri: URI) {}
    override fun buttonClicked(id: String) {}
}
