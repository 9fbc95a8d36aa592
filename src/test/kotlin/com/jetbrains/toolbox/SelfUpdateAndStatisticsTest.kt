package com.jetbrains.toolbox

import com.jetbrains.toolbox.accounts.StandIns
import com.jetbrains.toolbox.manager.StatisticsManagerImpl
import java.nio.file.Files
import java.nio.file.Path
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import kotlinx.coroutines.runBlocking

// The program's own update from the stand-in feed (stubs/FeedServer.java, /app/feed) and the statistics sent to the
// stand-in receiver (stubs/StatisticsServer.java)
class SelfUpdateAndStatisticsTest {
    private val dir: Path = Files.createTempDirectory("self-test")
    private val settings = SettingsManagerImpl(dir.resolve("config")).apply {
        // Automatic install is off, so checks only offer updates. The one test that wants
        // automatic install turns it on itself.
        updateSettings { it.copy(update = it.update.copy(installAutomatically = false)) }
    }
    private var receiver: Process? = null

    @AfterTest
    fun cleanUp() {
        // This system property is JVM-wide. Clearing it keeps one test's value from reaching later
        // tests.
        System.clearProperty("toolbox.install.dir")
        receiver?.destroy()
        dir.toFile().deleteRecursively()
    }

    private fun waitFor(condition: () -> Boolean) {
        // This polls up to 200 times, 50 ms apart, so about ten seconds. The last assert reports
        // the failure if the condition never held.
        for (attempt in 1..200) if (condition()) return else Thread.sleep(50)
        assertTrue(condition())
    }

    /** The update manager once its first check (at the start) is done. */
    private fun updates(running: String, restart: () -> Unit = {}) =
        UpdateManagerImpl(StubFeedServer.url + "/app/feed", dir.resolve("app"), running, restart).also {
            it.start(settings)
            // An empty list of levels means the first check has not finished yet.
            waitFor { it.updateInfo.value.filter.levels.isNotEmpty() }
        }

    @Test
    fun newerReleaseIsOfferedWithItsWhatsNewAndUpdatingInstallsAndRestartsAsThatVersion() = runBlocking {
        // the restart's command, run from another folder, starts the program again with this one's system properties
        System.setProperty("toolbox.install.dir", dir.resolve("app").toString())
        var restarted = ""
        val manager = updates("1.0-SNAPSHOT") {
            // The restart runs as a separate program from another folder. Its output must name the
            // newly installed version.
            restarted = printedOnStart(SettingsManagerImpl.launchCommand(), Files.createDirectories(dir.resolve("elsewhere")), "starts")
        }
        manager.checkForUpdate()
        val info = manager.updateInfo.value
        assertTrue(info.updateAvailable)
        assertEquals("1.1", info.version)
        assertTrue(info.whats_new?.fullHtml.orEmpty().isNotEmpty())
        // The feed gives the levels in this order. previewQualityOffersThePreviewBuild relies on
        // eap being last.
        assertEquals(listOf("release", "eap"), info.filter.levels.map { it.name })
        manager.update(true)
        assertEquals("1.1", manager.installedVersion)
        assertTrue(restarted.contains("toolbox-desktop 1.1 starts"), restarted)
        assertFalse(manager.updateInfo.value.updateAvailable)
    }

    @Test
    fun updateIsOfferedOnlyWhenNewerThanTheRunningVersion() = runBlocking {
        // A running version equal to the newest release (1.1) and a newer one (2.0) both get no
        // offer.
        for (running in listOf("1.1", "2.0")) {
            val manager = updates(running)
            manager.checkForUpdate()
            assertFalse(manager.updateInfo.value.updateAvailable, running)
        }
    }

    @Test
    fun previewQualityOffersThePreviewBuild() = runBlocking {
        val manager = updates("1.0")
        manager.checkForUpdate()
        // Choosing the last level, eap, widens the check, so 1.2 is offered instead of 1.1.
        settings.updateSettings { it.copy(update = it.update.copy(filter = it.update.filter.copy(quality = manager.updateInfo.value.filter.levels.last()))) }
        manager.checkForUpdate()
        assertEquals("1.2", manager.updateInfo.value.version)
    }

    @Test
    fun installAutomaticallyInstallsWithoutAsking() = runBlocking {
        settings.updateSettings { it.copy(update = it.update.copy(installAutomatically = true)) }
        val manager = updates("1.0")
        waitFor { manager.installedVersion == "1.1" }
    }

    /** The stand-in receiver on a free port, storing in [store]; its address. */
    private fun startReceiver(store: Path): String {
        // Each test starts its own receiver; cleanUp ends it.
        val port = StandIns.freePort()
        receiver = StandIns.start("StatisticsServer", port, "/events", store.toString())
        return "http://127.0.0.1:$port/events"
    }

    @Test
    fun statisticsAreSentToTheReceiverWhileAllowed() = runBlocking {
        val store = dir.resolve("received.log")
        val statistics = StatisticsManagerImpl(settings, dir.resolve("logs"), startReceiver(store))
        settings.updateSettings { it.copy(statistics = it.statistics.copy(enabled = true)) }
        statistics.setFirstTimeLaunch(true)
        // The forced dump sends at once, so the first event is already stored.
        statistics.forcedDumpJBAnalytics()
        assertTrue(Files.readString(store).contains("session.firstTimeLaunch value=true"))
        statistics.setShowCompactMode(true)
        statistics.gracefulFlush()
        // The store holds one line per event received: the first launch and compact mode.
        assertEquals(2, Files.readAllLines(store).size)
    }

    @Test
    fun statisticsAreNotSentWhileDisabled() = runBlocking {
        val store = dir.resolve("received.log")
        val statistics = StatisticsManagerImpl(settings, dir.resolve("logs"), startReceiver(store))
        settings.updateSettings { it.copy(statistics = it.statistics.copy(enabled = true)) }
        statistics.setFirstTimeLaunch(true)
        // An event recorded before statistics were switched off must not be sent either. Nothing
        // arrives, so the store file is never created.
        settings.updateSettings { it.copy(statistics = it.statistics.copy(enabled = false)) }
        statistics.setShowCompactMode(true)
        statistics.forcedDumpJBAnalytics()
        statistics.gracefulFlush()
        assertFalse(Files.exists(store))
    }
}
