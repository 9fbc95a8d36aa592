package com.jetbrains.toolbox

import com.jetbrains.toolbox.datamodel.ApplicationQuality
import com.jetbrains.toolbox.datamodel.RemoteFeedItem
import com.jetbrains.toolbox.datamodel.Version
import java.io.File
import java.net.URI
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths
import kotlin.system.exitProcess
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.future.await
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import org.tinylog.kotlin.Logger

/**
 * The program's own update. Its feed ([feedUrl], the stand-in's /app/feed) has the keys of each build as
 * `<name>/<build>/<key>` (version, whatsNew, quality, qualityOrder ...), as the tools feed does. A build is offered
 * when it is newer than the running version and than the one already installed in [installDir], and its quality
 * is within the chosen one (settings.update.filter.quality: a quality's order and all below it). Updating downloads
 * the build's archive and unpacks it as the new content of [installDir]; [restart] then starts the program again.
 * With settings.update.installAutomatically a build found is installed at once, used from the next start.
 */
class UpdateManagerImpl(
    private val feedUrl: String = defaultFeedUrl(),
    val installDir: Path = defaultInstallDir(),
    private val runningVersion: String = Build.version,
    private val restart: () -> Unit = ::restartProgram,
) : UpdateManager, CoroutineScope {
    /**
     * SupervisorJob: a failed check or update does not cancel the listeners launched in start.
     */
    override val coroutineContext = SupervisorJob() + Dispatchers.IO

    private val info = MutableStateFlow(UpdateInfo())

    /** What the window shows about the program's own update. */
    val updateInfo: StateFlow<UpdateInfo> = info

    private var settingsManager: SettingsManager? = null

    /**
     * Goes through the settings proxy and follows redirects, with a 10 s connect timeout.
     */
    private val http = SettingsProxy.httpClient()

    /** Checks now, whenever the tools are checked for updates, and when the chosen quality changes. */
    fun start(settingsManager: SettingsManager, applicationManager: ApplicationManager? = null) {
        this.settingsManager = settingsManager
        // A StateFlow gives its current value first, so this checks once at start and then on each
        // change of quality.
        launch { settingsManager.settings.map { it.update.filter.quality }.distinctUntilChanged().collect { checkForUpdate() } }
        // Only emissions whose running is true start a check.
        applicationManager?.let { manager -> launch { manager.checkingForUpdates.filter { it.running }.collect { checkForUpdate() } } }
    }

    /** The version in [installDir] (its tool.properties), if an update was installed there. */
    val installedVersion: String?
        get() = ApplicationManagerImpl.readProperties(installDir.resolve("tool.properties"))?.get("version")

    private val checking = Mutex()

    // one check at a time: a check that comes while an update installs sees the installed version
    suspend fun checkForUpdate(): Unit = checking.withLock {
        // An unreadable feed leaves the shown info as it was.
        val builds = readFeed() ?: return
        val chosen = settingsManager?.settings?.value?.update?.filter?.quality ?: ApplicationQuality()
        // Running 2.1 with 2.3 installed gives a floor of 2.3, so only builds above 2.3 are
        // offered.
        val floor = listOfNotNull(runningVersion, installedVersion).maxWith(compareBy(::Version))
        // A chosen order of 1 keeps builds of order 0 and 1.
        val newer = builds.filter { (item, quality) -> Version(item.version) > Version(floor) && quality.order <= chosen.order }.map { it.first }
        // Builds come newest first, so the offered build is the newest and the change logs run
        // newest first.
        info.value = info.value.copy(
            updateAvailable = newer.isNotEmpty(),
            validatedUpdateInfo = newer.firstOrNull(),
            lastChangeLogs = newer.mapNotNull { it.whatsNew?.fullHtml }.joinToString("\n"),
            currentFeedItem = builds.firstOrNull { it.first.version == runningVersion }?.first,
            filter = UpdateInfo.Filter(builds.map { it.second }.distinct().sortedBy { it.order }),
        )
        // Runs while the check lock is held and does not restart; the new build is used from the
        // next start.
        if (newer.isNotEmpty() && settingsManager?.settings?.value?.update?.installAutomatically == true) update(false)
    }

    /** Downloads the offered build and applies it. */
    override suspend fun update(restartRequired: Boolean) {
        val current = info.value
        val item = current.validatedUpdateInfo ?: return
        // compareAndSet lets only one caller download; if the info changed since it was read, this
        // call gives up.
        if (current.updateRunning || !info.compareAndSet(current, current.copy(updateRunning = true))) return
        val archive = withContext(Dispatchers.IO) { Files.createTempFile("update-", ".zip") }
        try {
            val response = http.sendAsync(HttpRequest.newBuilder(URI(item.downloadUrl)).build(), HttpResponse.BodyHandlers.ofFile(archive)).await()
            // Other status codes go to the catch block, which clears updateRunning.
            if (response.statusCode() != 200) throw java.io.IOException("${response.statusCode()} ${item.downloadUrl}")
            startUpdate(archive, restartRequired)
        } catch (e: Exception) {
            Logger.warn { "update to ${item.version}: $e" }
            info.value = info.value.copy(updateRunning = false)
        } finally {
            // The archive is removed whether or not it was applied; by then it has been unpacked.
            withContext(Dispatchers.IO) { Files.deleteIfExists(archive) }
        }
    }

    override fun updateManually() {
        launch { update(true) }
    }

    /** Unpacks the archive at [path] as the new content of the install folder; restarts when [restartRequired]. */
    override fun startUpdate(path: Path?, restartRequired: Boolean) {
        val archive = path ?: return
        // Unpacked beside the install folder first, e.g. .../app into .../app.new, so a failed
        // unpack leaves the old content in place.
        val next = installDir.resolveSibling(installDir.fileName.toString() + ".new")
        // Blocks the calling thread, since this override is not suspending.
        runBlocking { ApplicationManagerImpl.unzip(archive, next) }
        installDir.toFile().deleteRecursively()
        // The target must not exist for the move to succeed, hence the deletion just before.
        Files.move(next, installDir)
        info.value = info.value.copy(updateRunning = false, updateAvailable = false, validatedUpdateInfo = null)
        Logger.info { "updated $installDir to ${installedVersion}" }
        if (restartRequired) restart()
    }

    /**
     * There is never a status; the flow emits a single null.
     */
    override val status: Flow<UpdateManager.Status?> = flowOf(null)

    /** The builds of the feed, newest first, each with its quality. */
    private suspend fun readFeed(): List<Pair<RemoteFeedItem, ApplicationQuality>>? = try {
        ApplicationManagerImpl.readFeed(http, feedUrl)
            .map { (item, values) -> item to ApplicationQuality(values["quality"].orEmpty(), order = values["qualityOrder"]?.toIntOrNull() ?: 0) }
            .sortedByDescending { Version(it.first.version) }
    } catch (e: Exception) {
        Logger.warn { "update feed $feedUrl: $e" }
        null
    }

    companion object {
        /** -Dtoolbox.update.url, by default the stand-in feed server's /app/feed on this machine (stubs/FeedServer.java). */
        fun defaultFeedUrl(): String = System.getProperty("toolbox.update.url") ?: "http://127.0.0.1:8484/app/feed"

        /** -Dtoolbox.install.dir, by default <data folder>/app. */
        fun defaultInstallDir(): Path =
            Paths.get(System.getProperty("toolbox.install.dir") ?: Paths.get(StandardPaths.getAppLocalDataLocation(), "app").toString())

        /** Starts the program again as it runs now (with its settings, system properties and folders), then ends this one. */
        fun restartProgram() {
            // Uses the same working folder and shares this process's console.
            ProcessBuilder(SettingsManagerImpl.launchCommand()).directory(File(System.getProperty("user.dir"))).inheritIO().start()
            exitProcess(0)
        }
    }
}
