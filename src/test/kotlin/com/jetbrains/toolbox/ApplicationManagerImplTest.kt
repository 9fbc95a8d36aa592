/*
 * Exercises ApplicationManagerImpl end to end against the feed served at StubFeedServer's port:
 * each test builds a manager over a fresh temp directory, refreshes the tool list, then installs,
 * launches, updates, rolls back or configures tools. Each test checks both the manager's state
 * flow and the files on disk. Managers made by manager() get XDG_CONFIG_HOME pointed at
 * configHome, so the launched tools' logs, recent projects and vmoptions land there. The installed
 * helper refreshes and accepts licences before installing, so most tests start from one installed
 * entry. Tests that need to see persisted data build a second manager over the same settings and
 * wait on its state with await.
 */
package com.jetbrains.toolbox

import java.io.File
import java.net.InetSocketAddress
import com.jetbrains.toolbox.accounts.StandIns
import java.nio.file.Files
import java.nio.file.Path
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNotNull
import kotlin.test.assertNull
import kotlin.test.assertTrue
import com.jetbrains.toolbox.datamodel.ApplicationIdAndChannel
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.datamodel.ChannelSettings
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextInputSelection
import androidx.compose.ui.test.runComposeUiTest
import androidx.compose.ui.text.TextRange
import com.jetbrains.toolbox.demo.showMainWindow
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.cancel
import navigation.Screen
import java.lang.reflect.Proxy
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

// The tools jobs through ApplicationManagerImpl against the stand-in feed server (stubs/FeedServer.java)
class ApplicationManagerImplTest {
    /**
     * kotlin.test on JUnit makes a new instance per test, so each test gets its own temp
     * directory, deleted again in cleanUp.
     */
    private val dir: Path = Files.createTempDirectory("tools-test")
    /**
     * Passed to managers as XDG_CONFIG_HOME in their environment map; tests then read the launched
     * tool's files under it, such as codepad/starts.log.
     */
    private val configHome: Path = dir.resolve("xdg-config")
    /**
     * Settings are persisted under dir/config and shared by every manager a test makes, so a
     * second manager sees the first one's saved state; install_location sends installs under
     * dir/tools.
     */
    private val settings = SettingsManagerImpl(dir.resolve("config")).apply {
        updateSettings { it.copy(install_location = dir.resolve("tools").toString()) }
    }

    /**
     * The port defaults to StubFeedServer's; tests pass another to reach their own HTTP server or
     * a port with no feed.
     */
    private fun manager(port: Int = StubFeedServer.port) =
        ApplicationManagerImpl(settings, "http://127.0.0.1:$port/feed", mapOf("XDG_CONFIG_HOME" to configHome.toString()))

    /**
     * Refreshes the feed, accepts each licence agreement any remote version carries unless
     * acceptLicence is false, installs the build and returns the single local entry of that type;
     * single throws if the install left zero or several entries of the type.
     */
    private fun ApplicationManagerImpl.installed(type: String, build: String, acceptLicence: Boolean = true) = runBlocking {
        scheduleApplicationsListRefresh(ModelUpdateReason.USER_REQUEST)
        if (acceptLicence) state.value.remote.flatMap { it.versions }.mapNotNull { it.licenseAgreement }.forEach(::acceptLicenseAgreement)
        installApplication(type, build)
        state.value.local.single { it.feedItem.applicationType == type }
    }

    /** Waits until [get] finds something in the state (the jobs that don't suspend run on their own). */
    private fun <T : Any> ApplicationManagerImpl.await(get: (ModelJson) -> T?): T = runBlocking { withTimeout(20_000) { state.mapNotNull(get).first() } }

    /**
     * An entry still carrying progress is an install in flight, so tool returns only a finished
     * entry, and null when none or several match.
     */
    private fun ModelJson.tool(type: String) = local.singleOrNull { it.feedItem.applicationType == type && it.progress == null }

    /**
     * fullPath is the build folder, so its parent is the channel folder holding the kept builds
     * and channel.properties, as in apps/codepad/ch-0/242.200.
     */
    private fun channelDir(entry: ApplicationManagerModelLocalEntryModel) = File(entry.fullPath).parentFile

    @AfterTest
    fun cleanUp() {
        dir.toFile().deleteRecursively()
    }

    @Test
    fun listShowsTheFeedsTools() = runBlocking {
        val manager = manager()
        // The refresh is called from runBlocking and state.value is read right after, so this
        // relies on the list being filled when the call returns.
        manager.scheduleApplicationsListRefresh(ModelUpdateReason.USER_REQUEST)
        val remote = manager.state.value.remote
        assertEquals(listOf("codepad", "datadesk", "traceview"), remote.map { it.feedItem.applicationType }.sorted())
        // Versions are listed newest first: 242.200 before 241.100.
        assertEquals(listOf("242.200", "241.100"), remote.single { it.feedItem.applicationType == "codepad" }.versions.map { it.build })
        assertTrue(remote.single { it.feedItem.applicationType == "traceview" }.versions.all { it.licenseAgreement?.fullHtml != null })
    }

    @Test
    fun installPutsTheToolUnderLocalAndOnDisk() {
        val manager = manager()
        val entry = manager.installed("datadesk", "31.4")
        // Build 31.4 reports version "3.1": version and build are separate fields of the entry.
        assertEquals("3.1", entry.version)
        assertTrue(File(entry.fullPath, "bin/datadesk.sh").canExecute())
        // installedBuilds on the remote entry records the build now installed locally.
        assertEquals(setOf("31.4"), manager.state.value.remote.single { it.feedItem.applicationType == "datadesk" }.installedBuilds)
    }

    @Test
    fun launchStartsTheLauncherWithTheArguments() = runBlocking {
        val manager = manager()
        val entry = manager.installed("codepad", "241.100")
        // toRealPath resolves symbolic links in the temp path, so the string compared below has
        // the same form whatever links the temp folder goes through.
        val project = Files.createDirectories(dir.resolve("project")).toRealPath().toString()
        // startApplication returns once the process is started, before the tool has written
        // anything, hence the polling below.
        assertTrue(manager.startApplication("codepad", entry.channelId, listOf(project)))
        val recent = configHome.resolve("codepad/recent-projects.txt").toFile()
        // Waits up to 100 × 100 ms = 10 s for the launched tool to write the file; if it never
        // appears, readLines fails below.
        repeat(100) { if (!recent.exists()) Thread.sleep(100) }
        assertEquals(listOf(project), recent.readLines())
        assertTrue(configHome.resolve("codepad/starts.log").toFile().readText().contains("241.100 $project"))
    }

    @Test
    fun cancellingAnInstallLeavesNothing() = runBlocking {
        val manager = manager()
        manager.scheduleApplicationsListRefresh(ModelUpdateReason.USER_REQUEST)
        // Dispatchers.Unconfined runs the collector in this thread at once, so it is subscribed
        // before installApplication emits the entry with progress; it then cancels that progress.
        val canceller = launch(Dispatchers.Unconfined) {
            manager.state.first { model -> model.local.any { it.progress != null } }.local.forEach { it.progress?.cancel() }
        }
        manager.installApplication("codepad", "242.200")
        canceller.join()
        // A cancelled install must leave no local entry and no file under apps/codepad; listFiles
        // gives null for a missing folder, which isNullOrEmpty accepts.
        assertTrue(manager.state.value.local.isEmpty())
        assertTrue(manager.installLocation.resolve("apps/codepad").toFile().listFiles().isNullOrEmpty())
    }

    @Test
    fun secondInstallOfABuildJoinsTheRunningOne() = runBlocking {
        val manager = manager()
        manager.scheduleApplicationsListRefresh(ModelUpdateReason.USER_REQUEST)
        // On Dispatchers.IO the first install runs alongside this coroutine, which waits for its
        // progress entry before starting the same build a second time.
        val first = launch(Dispatchers.IO) { manager.installApplication("codepad", "242.200") }
        manager.state.first { model -> model.local.any { it.progress != null } }
        manager.installApplication("codepad", "242.200")
        first.join()
        // A single channel afterwards shows the second call joined the running install rather than
        // making another channel.
        assertEquals(listOf("ch-0"), manager.state.value.local.map { it.channelId })
    }

    @Test
    fun cancellingADownloadEndsItsRequest() = runBlocking {
        // One-shot latches order the threads: requested when the download request arrives,
        // cancelled after the test cancelled the install, ended once the handler's write loop
        // stops.
        val (requested, cancelled, ended) = List(3) { CountDownLatch(1) }
        // a server that answers the download once it was cancelled, then writes until the program ended the request
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply { executor = Executors.newCachedThreadPool() }
        // The cached thread pool lets the feed request be answered while the download handler
        // blocks; binding port 0 lets the system pick a free port.
        server.createContext("/") { exchange ->
            val download = exchange.requestURI.path != "/feed"
            if (download) {
                requested.countDown()
                // Holds the download answer until the test has cancelled, so the cancel comes
                // while the request is open.
                cancelled.await()
            }
            // runCatching swallows the IOException a write throws once the client has closed the
            // connection, which is what ends the endless loop.
            runCatching {
                exchange.sendResponseHeaders(200, 0)
                // For the feed, the one line lists tool build 1 with its download URL. For the
                // download, a zero length means chunked encoding, and 64 KiB blocks are written
                // until a write fails.
                exchange.responseBody.use { out -> out.write("tool/1/downloadUrl=tool.zip\n".toByteArray()); while (download) out.write(ByteArray(65536)) }
            }
            // Reached only after the write loop ended, that is after the client closed the
            // request.
            if (download) ended.countDown()
        }
        server.start()
        val manager = manager(server.address.port)
        manager.scheduleApplicationsListRefresh(ModelUpdateReason.USER_REQUEST)
        // The install runs on IO because it blocks inside the download until cancelled.
        launch(Dispatchers.IO) { manager.installApplication("tool", "1") }
        requested.await()
        manager.state.value.local.forEach { it.progress?.cancel() }
        cancelled.countDown()
        // Fails if the connection is still open after 10 s.
        assertTrue(ended.await(10, TimeUnit.SECONDS))
        server.stop(0)
    }

    @Test
    fun uninstallRemovesTheTool() = runBlocking {
        val manager = manager()
        // Every traceview version carries a licence, which installed accepts first.
        val entry = manager.installed("traceview", "16.0")
        manager.uninstallApplication("traceview", entry.channelId)
        assertTrue(manager.state.value.local.isEmpty())
        assertTrue(!File(entry.fullPath).exists())
    }

    @Test
    fun refreshWithTheServerDownStillListsTheInstalledTools() = runBlocking {
        manager().installed("datadesk", "30.12")
        // A second manager over the same settings, whose feed URL uses a port from
        // StandIns.freePort where this test expects no feed.
        val offline = manager(StandIns.freePort())
        offline.scheduleApplicationsListRefresh(ModelUpdateReason.USER_REQUEST)
        // The installed tool is read from disk, so local still lists it while remote stays empty.
        assertEquals(listOf("30.12"), offline.state.value.local.map { it.feedItem.build })
        assertTrue(offline.state.value.remote.isEmpty())
    }

    @Test
    fun launchWithItsLauncherRemovedFails() = runBlocking {
        val manager = manager()
        val entry = manager.installed("codepad", "242.200")
        File(entry.fullPath, "bin/codepad.sh").delete()
        // With the launcher script deleted, startApplication reports failure by returning false.
        assertFalse(manager.startApplication("codepad", entry.channelId, emptyList()))
    }

    @Test
    fun updateInstallsTheNewerBuildAndKeepsThePrevious() = runBlocking {
        val manager = manager()
        val entry = manager.installed("codepad", "241.100")
        // An installed 241.100 is offered the newer feed build 242.200.
        assertEquals("242.200", entry.defaultUpdate?.build)
        manager.updateApplication("codepad", entry.channelId)
        val updated = manager.state.value.tool("codepad")!!
        // After the update no further update is offered, and the old build's folder stays beside
        // the new one in the channel folder.
        assertEquals("242.200" to null, updated.feedItem.build to updated.defaultUpdate)
        assertTrue(File(channelDir(entry), "241.100/bin/codepad.sh").exists())
    }

    @Test
    fun updateAllUpdatesEveryTool() = runBlocking {
        val manager = manager()
        manager.installed("datadesk", "30.12")
        manager.installed("codepad", "241.100")
        // Each installed tool moves to its newest build: datadesk 30.12 to 31.4, codepad 241.100
        // to 242.200.
        manager.updateAllInstalledApplications()
        assertEquals(setOf("31.4", "242.200"), manager.state.value.local.map { it.feedItem.build }.toSet())
    }

    @Test
    fun detectedToolIsUpdatedWhereItWasFound() = runBlocking {
        // user.home is pointed at dir/home so the detection finds the copied folder under
        // home/Applications; the finally block restores it for later tests.
        val home = System.getProperty("user.home")
        val folder = dir.resolve("home/Applications/codepad").toFile()
        // The relative path is resolved against the working directory; the copied tree stands for
        // a tool installed by hand.
        File("stubs/feed/codepad/241.100").copyRecursively(folder)
        System.setProperty("user.home", dir.resolve("home").toString())
        try {
            val manager = manager()
            manager.scheduleApplicationsListRefresh(ModelUpdateReason.USER_REQUEST)
            // Tools found on disk are listed under manual, not local.
            val entry = manager.state.value.manual.single { it.feedItem.applicationType == "codepad" }
            assertEquals("242.200", entry.defaultUpdate?.build)
            // The update is made in place: the folder where the tool was found now holds
            // build=242.200 in tool.properties.
            manager.updateLocalApplication("codepad", entry.channelId)
            assertEquals("242.200", manager.state.value.manual.single { it.feedItem.applicationType == "codepad" }.feedItem.build)
            assertTrue(File(folder, "tool.properties").readText().contains("build=242.200"))
        } finally {
            System.setProperty("user.home", home)
        }
    }

    @Test
    fun skippedBuildIsNotOfferedAgainButInstallSkippedInstallsIt() = runBlocking {
        val manager = manager()
        // Marks the update offered to 241.100 as skipped; await waits until the entry shows no
        // update, since the change is applied in the background.
        manager.skipUpdate(manager.installed("codepad", "241.100"))
        manager.await { it.tool("codepad")?.takeIf { e -> e.defaultUpdate == null } }
        // A new manager over the same settings still offers no update, so the skip is persisted.
        val again = manager().installed("codepad", "241.100")
        assertNull(again.defaultUpdate)
        // An explicit update still installs the skipped build.
        manager.updateApplication("codepad", again.channelId)
        assertEquals("242.200", manager.state.value.tool("codepad")?.feedItem?.build)
    }

    @Test
    fun rollbackGoesBackToTheKeptBuild() = runBlocking {
        val manager = manager()
        val entry = manager.installed("codepad", "241.100")
        manager.updateApplication("codepad", entry.channelId)
        // The update kept 241.100, so rollback switches back to it while 242.200's folder stays.
        manager.rollbackApplication("codepad", entry.channelId)
        assertEquals("241.100", manager.state.value.tool("codepad")?.feedItem?.build)
        assertTrue(File(channelDir(entry), "242.200").isDirectory)
    }

    @Test
    fun rollbackWithoutAKeptBuildChangesNothing() = runBlocking {
        val manager = manager()
        val entry = manager.installed("codepad", "242.200")
        // The channel file is captured to show that a rollback with no kept build writes nothing.
        val before = File(channelDir(entry), "channel.properties").readText()
        manager.rollbackApplication("codepad", entry.channelId)
        // The whole entry is compared, so no field may change.
        assertEquals(entry, manager.state.value.tool("codepad"))
        assertEquals(before, File(channelDir(entry), "channel.properties").readText())
    }

    @Test
    fun downgradeInstallsTheOlderBuild() = runBlocking {
        val manager = manager()
        val entry = manager.installed("datadesk", "31.4")
        // Downgrade installs the older feed build: 31.4 to 30.12.
        manager.downgradeApplication("datadesk", entry.channelId)
        assertEquals("30.12", manager.state.value.tool("datadesk")?.feedItem?.build)
    }

    @Test
    fun licenceIsAskedForAndAcceptingInstalls() = runBlocking {
        val manager = manager()
        val asked = mutableListOf<ToolAndItem>()
        // Records every licence prompt; since nothing is accepted yet, installApplication prompts
        // instead of installing and local stays empty.
        manager.askToAcceptLicenseAgreement { asked += it }
        manager.scheduleApplicationsListRefresh(ModelUpdateReason.USER_REQUEST)
        manager.installApplication("traceview", "16.0")
        assertEquals(listOf("16.0"), asked.map { it.item.build })
        assertTrue(manager.state.value.local.isEmpty())
        manager.acceptLicenseAgreement(asked.single().item.licenseAgreement!!)
        // installTool installs the prompted tool and item in the background, hence the await.
        manager.installTool(asked.single())
        manager.await { it.tool("traceview") }
        manager.downgradeApplication("traceview", manager.state.value.tool("traceview")!!.channelId)
        // The downgrade to 15.1 adds no second prompt.
        assertEquals(1, asked.size)
        assertEquals("15.1", manager.state.value.tool("traceview")?.feedItem?.build)
    }

    @Test
    fun activatingAnAddOnInstallsIt() = runBlocking {
        val manager = manager()
        val entry = manager.installed("codepad", "242.200")
        // The installed codepad carries exactly one custom item; activating its feed item installs
        // traceview 16.0.
        val addOn = entry.customItems.values.single().feedItem
        manager.activateApplication("codepad", entry.channelId, addOn)
        assertEquals("16.0", manager.state.value.tool("traceview")?.feedItem?.build)
    }

    @Test
    fun reorderKeepsTheUsersOrder() = runBlocking {
        val manager = manager()
        manager.installed("codepad", "242.200")
        manager.installed("datadesk", "31.4")
        val order = manager.state.value.local.map { ApplicationIdAndChannel(it.feedItem.applicationType, it.channelId) }.reversed()
        manager.reorderTools(order, "")
        // A fresh manager reads the saved order, so datadesk comes first; await waits until both
        // entries are loaded.
        assertEquals(listOf("datadesk", "codepad"), manager().await { m -> m.local.takeIf { it.size == 2 } }.map { it.feedItem.applicationType })
    }

    @Test
    fun customNameIsSaved() = runBlocking {
        val manager = manager()
        val entry = manager.installed("datadesk", "31.4")
        manager.saveChannelSettings("datadesk", entry.channelId, ChannelSettings(customName = "Reports"))
        // Read through a new manager, so the name must be saved, not only held in memory.
        assertEquals("Reports", manager().await { it.tool("datadesk") }.settings?.customName)
    }

    @Test
    fun autoUpdateUpdatesAfterARefresh() {
        val manager = manager()
        manager.setAutoUpdate(manager.installed("codepad", "241.100"), true)
        manager.await { it.tool("codepad")?.settings?.takeIf { s -> s.autoUpdate } }
        // No update call is made here: the new manager moves codepad from 241.100 to 242.200 by
        // itself because auto-update was saved.
        manager().await { it.tool("codepad")?.takeIf { e -> e.feedItem.build == "242.200" } }
    }

    @Test
    fun shellScriptRunsTheToolUnderItsName() {
        val scripts = dir.resolve("scripts")
        // Scripts are enabled before the manager exists, so installing writes a script named after
        // the tool.
        settings.setShellScriptsDirectory(scripts.toString())
        settings.setShellScriptsEnabled(true)
        val manager = manager()
        val entry = manager.installed("codepad", "242.200")
        assertTrue(scripts.resolve("codepad").toFile().canExecute())
        manager.setShellScriptName(entry, "cp")
        manager.await { it.tool("codepad")?.takeIf { e -> e.settings?.shellScriptName == "cp" } }
        // Renaming removes the old script and writes cp; running cp with argument x makes the tool
        // log "242.200 x".
        assertTrue(!scripts.resolve("codepad").toFile().exists())
        ProcessBuilder(scripts.resolve("cp").toString(), "x").apply { environment()["XDG_CONFIG_HOME"] = configHome.toString() }.start().waitFor()
        assertTrue(configHome.resolve("codepad/starts.log").toFile().readText().contains("242.200 x"))
    }

    @OptIn(ExperimentalTestApi::class)
    @Test
    fun toolSettingsShowTheScriptsFolderAndKeepTheTypedScriptName() = runComposeUiTest {
        // The window builds its own manager from the feed URL in this system property.
        System.setProperty("toolbox.feed.url", StubFeedServer.url + "/feed")
        val window = showMainWindow(dir.resolve("config"), dir.resolve("data"))
        val manager = window.applicationManager as ApplicationManagerImpl
        val entry = manager.installed("codepad", "242.200")
        window.navigator.navigate(Screen.InstalledToolSettings(ApplicationIdAndChannel("codepad", entry.channelId), false))
        waitForIdle()
        // The heap size before any edit, compared at the end.
        val heap = entry.settingsModel.intellij?.xmx
        onAllNodes(hasClickAction()).onLast().performClick() // the tool's configuration section
        // Before a scripts folder is set, the folder shown is the one OSShellLaunchersPathResolver
        // resolves.
        onNodeWithText("in " + OSShellLaunchersPathResolver().resolveShellLinksTargetFolder()).assertExists()
        window.settingsManager.setShellScriptsDirectory(dir.resolve("scripts").toString())
        window.settingsManager.setShellScriptsEnabled(true)
        // Waits for the script to be written once scripts are enabled.
        waitUntil(timeoutMillis = 10_000) { Files.exists(dir.resolve("scripts/codepad")) }
        waitForIdle()
        val field = onAllNodes(hasSetTextAction()).onLast() // the script name
        // Puts the cursor at offset 7, the end of "codepad", so typing appends: "codepad" + "p" =
        // "codepadp".
        field.performTextInputSelection(TextRange(7))
        field.performTextInput("p")
        waitForIdle()
        // Waits for the save, then types again: the field must keep the first edit after the state
        // comes back, giving "codepadpz".
        manager.await { it.tool("codepad")?.takeIf { e -> e.settings?.shellScriptName == "codepadp" } }
        waitForIdle()
        field.performTextInput("z")
        field.assertTextEquals("codepadpz")
        manager.await { it.tool("codepad")?.takeIf { e -> e.settings?.shellScriptName == "codepadpz" } }
        // the heap field, shown with the default and left untouched, wrote no heap size of its own
        assertEquals(heap, manager.state.value.tool("codepad")?.settingsModel?.intellij?.xmx)
        // Cancels the window's coroutine scope, ending its background jobs.
        window.cancel()
    }

    @Test
    fun heapSizeGoesToTheUserVmOptionsAndBelowTheDefaultIsRefused() = runBlocking {
        val manager = manager()
        val entry = manager.installed("codepad", "242.200")
        // codepad's default heap is 750m.
        assertEquals("750m", entry.settingsModel.intellij?.defaultXmx)
        manager.setXmx(entry, "2048m")
        manager.await { it.tool("codepad")?.settingsModel?.intellij?.xmx?.takeIf { x -> x == "2048m" } }
        val intellij = entry.settingsModel.intellij!!
        // setXmx wrote 2048m; a model with defaultXmx 512 keeps -Xmx2048m, while one with 1024
        // replaces it with -Xmx1024m.
        manager.applySettingsModel("codepad", entry.channelId, entry.settingsModel.copy(intelliJSettings = intellij.copy(defaultXmx = "512")))
        // The user vmoptions file lives under configHome/codepad.
        val vmOptions = configHome.resolve("codepad/codepad.vmoptions").toFile()
        assertEquals(listOf("-Xmx2048m"), vmOptions.readLines())
        manager.applySettingsModel("codepad", entry.channelId, entry.settingsModel.copy(intelliJSettings = intellij.copy(defaultXmx = "1024")))
        assertEquals(listOf("-Xmx1024m"), vmOptions.readLines())
    }

    @Test
    fun userVmOptionsFileIsMadeAndOpened() = runBlocking {
        val manager = manager()
        val entry = manager.installed("codepad", "242.200")
        var opened: String? = null
        // A dynamic proxy implements OSIntegrationManager; each call returns null and only
        // openPath's first argument is recorded.
        val os = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(OSIntegrationManager::class.java)) { _, method, args ->
            if (method.name == "openPath") opened = args[0] as String
            null
        } as OSIntegrationManager
        manager.openUserVmOptionsFile("codepad", entry.channelId, os)
        assertEquals(configHome.resolve("codepad/codepad.vmoptions").toString(), opened)
        // The opened file is created holding the default heap, -Xmx750m.
        assertTrue(File(opened!!).readLines().contains("-Xmx750m"))
    }

    @Test
    fun movedConfigFolderIsWhereTheToolKeepsItsSettings() = runBlocking {
        val manager = manager()
        val entry = manager.installed("codepad", "242.200")
        val location = dir.resolve("codepad-config").toString()
        manager.setPatchedLocation(location, entry, entry.settingsModel.intellij!!)
        // Waits until the moved location is reported; the tool launched afterwards writes its log
        // there.
        val moved = manager.await { it.tool("codepad")?.takeIf { e -> manager.getPatchedLocation(e) == location } }
        manager.startApplication("codepad", moved.channelId, emptyList())
        val log = File(location, "log/codepad.log")
        // Up to 10 s for the launched tool to write its log.
        repeat(100) { if (!log.exists()) Thread.sleep(100) }
        assertTrue(log.readText().contains("-Xmx750m"))
    }

    @Test
    fun purgeDeletesTheKeptBuilds() = runBlocking {
        val manager = manager()
        val entry = manager.installed("codepad", "241.100")
        manager.updateApplication("codepad", entry.channelId)
        // Deletes the kept 241.100, so the later rollback has nothing to return to and codepad
        // stays on 242.200.
        manager.purgeOldVersions(false)
        assertTrue(!File(channelDir(entry), "241.100").exists())
        manager.rollbackApplication("codepad", entry.channelId)
        assertEquals("242.200", manager.state.value.tool("codepad")?.feedItem?.build)
    }
}
