/*
 * Takes a proposal through FeedjetManagerImpl end to end: it registers a callback with
 * proposeInstallItem, waits for the item that callback delivers, installs it with installFeedjet,
 * then checks the manager's local list and the installed launcher.
 */
package com.jetbrains.toolbox

import com.jetbrains.toolbox.datamodel.RemoteFeedItem
import java.io.File
import java.nio.file.Files
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout

// A tool the stand-in feed proposes (datadesk 31.4 has proposed=true) is proposed and installs through FeedjetManagerImpl
class FeedjetManagerImplTest {
    private val dir = Files.createTempDirectory("feedjet-test")

    @AfterTest
    fun cleanUp() {
        dir.toFile().deleteRecursively()
    }

    @Test
    fun aProposedToolInstalls() = runBlocking {
        val settings = SettingsManagerImpl(dir.resolve("config")).apply { updateSettings { it.copy(install_location = dir.resolve("tools").toString()) } }
        val manager = ApplicationManagerImpl(settings, "${StubFeedServer.url}/feed")
        val feedjet = FeedjetManagerImpl(manager)
        // The callback completes a CompletableDeferred, so the blocking test can wait for an item
        // delivered on another path; withTimeout fails the test after 20 seconds instead of
        // hanging.
        val proposal = CompletableDeferred<RemoteFeedItem>()
        feedjet.proposeInstallItem { proposal.complete(it) }
        val item = withTimeout(20_000) { proposal.await() }
        assertEquals("datadesk" to "31.4", item.applicationType to item.build)

        feedjet.installFeedjet(item)
        // single() fails on an empty list or on more than one entry, so exactly one tool must be
        // local once installFeedjet returns.
        val entry = manager.state.value.local.single()
        assertEquals("datadesk" to "31.4", entry.feedItem.applicationType to entry.feedItem.build)
        // The launcher script must exist under the entry's full path with its executable
        // permission set.
        assertTrue(File(entry.fullPath, "bin/datadesk.sh").canExecute())
    }
}
