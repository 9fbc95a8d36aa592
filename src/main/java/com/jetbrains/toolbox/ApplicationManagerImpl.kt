package com.jetbrains.toolbox

import androidx.compose.runtime.mutableStateMapOf
import com.jetbrains.toolbox.datamodel.ApplicationIdAndChannel
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelAdditionalLink
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel.CustomItem
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteEntryModel
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteFeedItem
import com.jetbrains.toolbox.datamodel.ChannelSettings
import com.jetbrains.toolbox.datamodel.IntelliJModel
import com.jetbrains.toolbox.datamodel.LicenseAgreement
import com.jetbrains.toolbox.datamodel.ProductOverview
import com.jetbrains.toolbox.datamodel.RemoteFeedItem
import com.jetbrains.toolbox.datamodel.ToolSettingsModel
import com.jetbrains.toolbox.datamodel.Version
import com.jetbrains.toolbox.datamodel.WhatsNew
import com.jetbrains.toolbox.fus.Fus
import com.jetbrains.toolbox.fus.FusEnums
import com.jetbrains.toolbox.manager.StatisticsManager
import com.jetbrains.toolbox.util.sha256
import java.io.File
import java.io.IOException
import java.io.StringReader
import java.net.HttpURLConnection
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths
import java.nio.file.StandardCopyOption
import java.util.Properties
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import java.util.zip.ZipInputStream
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.future.await
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import compose.views.tools.installed.components.normalizeXmx
import org.tinylog.kotlin.Logger

/**
 * The tools: the feed read from [feedUrl] (`remote`), the tools installed under the install location (`local`, or
 * `auto` when installed through a link), and tools found elsewhere on the machine (`manual`).
 * What is installed is kept in plain files under the install location:
 *  - apps/<type>/<channel>/channel.properties  the channel's current build and its settings
 *  - apps/<type>/<channel>/<build>/             the unpacked archive of a build (tool.properties, bin/<launcher>)
 *  - apps/<type>/<channel>/<build>.properties   the feed item of that build as it was installed
 *  - apps/order.txt                            the order the user gave the installed tools, one <type>/<channel> a line
 *  - apps/accepted-licences.txt                the licences the user accepted, one SHA-256 of the licence text a line
 *  - download/<type>-<n>.zip                   an archive being downloaded (the download cache)
 * An update keeps the build it replaces (previous build) for a rollback, until [purgeOldVersions].
 * A tool's user VM options (heap size) are <its config folder>/<launcher name>.vmoptions, over the bundled bin/<name>.vmoptions.
 * [toolEnvironment] is added to the environment of the tools it starts.
 */
class ApplicationManagerImpl(
    private val settingsManager: SettingsManager? = null,
    private val feedUrl: String = defaultFeedUrl(),
    private val toolEnvironment: Map<String, String> = emptyMap(),
) : ApplicationManager {
    /**
     * With a SupervisorJob, one failed install or update does not cancel the manager's other work;
     * most of the work touches files, hence IO.
     */
    override val coroutineContext = SupervisorJob() + Dispatchers.IO

    override val state = MutableStateFlow(ModelJson())
    override val checkingForUpdates = MutableStateFlow(CheckingForUpdatesStatus())

    private val licenseAgreementRequests = Signal<ToolAndItem>()

    // the name last set for a channel, given back at once (a field reading it recomposes) while the model is saved after
    private val shellScriptNames = mutableStateMapOf<ApplicationIdAndChannel, String>()

    /** Fired once old builds were purged, which the tools list does not show. */
    val oldVersionsPurged = Signal<Unit>()

    private val http = SettingsProxy.httpClient()

    /** The feed as last read: each tool's builds, newest first. */
    @Volatile
    private var feed: Map<String, List<RemoteFeedItem>> = emptyMap()

    /** Entries being installed, shown with their progress until the work ends. */
    private val installing = ConcurrentHashMap<ApplicationIdAndChannel, ApplicationManagerModelLocalEntryModel>()

    /**
     * Models are built and published one at a time, so an older model never replaces a newer one.
     */
    private val stateLock = Mutex()

    /** The channel of a tool as kept in channel.properties. */
    internal data class Channel(
        val build: String = "",
        val previousBuild: String? = null,
        val skippedBuild: String? = null,
        val settings: ChannelSettings = ChannelSettings(),
        /** The tool's own config folder when the user moved it; the tool gets it as <TYPE>_CONFIG_PATH. */
        val patchedLocation: String? = null,
        /** The shell script last written for the channel. */
        val shellScript: String? = null,
    )

    /** The channels a licence prompt was raised for, by type and build, so that accepting installs into the same channel. */
    private val licencePrompts = ConcurrentHashMap<Pair<String, String>, String>()

    /** Taken while a channel's file is read and written back. */
    private val channelLock = Any()

    init {
        // The first refresh starts as soon as the manager is built, without waiting for a caller.
        launch { scheduleApplicationsListRefresh(ModelUpdateReason.WINDOW_SHOWN) }
        // drop(1) skips the value the settings flow gives on collection; only later changes to the
        // shell-script settings rewrite the scripts, and distinctUntilChanged ignores other
        // settings.
        settingsManager?.let { manager -> launch { manager.settings.map { it.shellScripts }.distinctUntilChanged().drop(1).collect { emitState() } } }
    }

    /** `install_location` of the settings, else the program's data folder. */
    val installLocation: Path
        get() = Paths.get(settingsManager?.settings?.value?.install_location?.takeIf { it.isNotEmpty() } ?: StandardPaths.getAppLocalDataLocation())

    /**
     * This is worked out again on each read, so a new install_location takes effect without
     * rebuilding the manager.
     */
    private val appsDir: Path get() = installLocation.resolve("apps")

    /** The download cache: archives are downloaded here and deleted once unpacked; what is left is an interrupted download. */
    val downloadCacheDir: Path get() = installLocation.resolve("download")

    private fun channelDir(type: String, channelId: String): Path = appsDir.resolve(type).resolve(channelId)

    private fun channelFile(dir: Path) = PropertiesFile(dir.resolve("channel.properties"), Channel::class.java, ::Channel)

    // --- the list

    override suspend fun scheduleApplicationsListRefresh(reason: ModelUpdateReason) {
        // The flag is raised before the feed is read, and finally clears it even when publishing
        // or reading throws.
        checkingForUpdates.value = CheckingForUpdatesStatus(true, reason)
        try {
            // What is on disk is published first, so the list appears before the network answers.
            emitState()
            // A failed read keeps the previous feed, so update offers don't vanish while offline.
            readFeed()?.let { feed = it }
            emitState()
        } finally {
            checkingForUpdates.value = CheckingForUpdatesStatus(false, reason)
        }
        // Automatic updates start only after the check is over; each is launched on its own, so
        // the refresh does not wait for them.
        val updateAll = settingsManager?.settings?.value?.tools?.updateAllAutomatically == true
        (state.value.local + state.value.auto).filter { it.defaultUpdate != null && it.progress == null && (updateAll || it.settings?.autoUpdate == true) }
            .forEach { launch { updateApplication(it.feedItem.applicationType, it.channelId) } }
    }

    /** The feed's builds by tool, newest first; null when it can't be read. */
    private suspend fun readFeed(): Map<String, List<RemoteFeedItem>>? = try {
        // Only the items are kept, not their raw keys; each tool's builds are sorted newest first,
        // which first() and newerBuild rely on.
        readFeed(http, feedUrl, settingsManager?.settings?.value?.internal?.logTraffic == true).map { it.first }
            .groupBy { it.applicationType }
            .mapValues { (_, items) -> items.sortedByDescending { Version(it.build) } }
    } catch (e: Exception) {
        Logger.warn { "feed $feedUrl: $e" }
        null
    }

    private suspend fun emitState() = stateLock.withLock {
        // The scripts are written from the same model just before it is published.
        withContext(Dispatchers.IO) { state.value = buildModel().also { writeShellScripts(it.local + it.auto) } }
    }

    private fun buildModel(): ModelJson {
        // Keyed by type and channel so that an entry being installed replaces the on-disk entry of
        // its channel: the right side of + wins.
        val onDisk = installedChannels().associateBy { ApplicationIdAndChannel(it.feedItem.applicationType, it.channelId) }
        // Sorting by name and channel first gives unlisted tools their order, since the next sort
        // is stable.
        val installed = (onDisk + installing).values.sortedWith(compareBy({ it.feedItem.name }, { it.channelId }))
        val order = readOrder()
        // indexOf gives -1 for a tool missing from order.txt, and -1 as UInt is 4294967295, so
        // unlisted tools follow the listed ones, still by name.
        val (auto, local) = installed.sortedBy { order.indexOf(ApplicationIdAndChannel(it.feedItem.applicationType, it.channelId)).toUInt() }
            .partition { it.settings?.installedViaLink == true }
        val remote = feed.map { (type, items) ->
            val builds = onDisk.values.filter { it.feedItem.applicationType == type }.map { it.feedItem.build }.toSet()
            // items.first() is the newest build; groupBy never makes an empty list, so first()
            // can't throw.
            ApplicationManagerModelRemoteEntryModel(ApplicationManagerModelRemoteFeedItem.fromFeedItem(items.first()), items, builds)
        }.sortedBy { it.feedItem.name }
        return ModelJson(local, detectedTools(), auto, remote)
    }

    private fun installedChannels(): List<ApplicationManagerModelLocalEntryModel> =
        subFolders(appsDir).flatMap { type -> subFolders(type).mapNotNull { readChannel(type.fileName.toString(), it) } }

    private fun readChannel(type: String, dir: Path): ApplicationManagerModelLocalEntryModel? {
        // A folder without channel.properties is not listed; a first install writes that file
        // last, only once the build is in place.
        if (!Files.exists(dir.resolve("channel.properties"))) return null
        val channel = channelFile(dir).load()
        val buildDir = dir.resolve(channel.build)
        // A channel whose build has no saved feed item is left out of the list.
        val item = readProperties(dir.resolve("${channel.build}.properties"))?.let { feedItem(type, channel.build, it) } ?: return null
        // Only the newest build is compared with the skipped one: when the newest is skipped, no
        // update is offered at all.
        val update = newerBuild(type, channel.build)?.takeIf { it.build != channel.skippedBuild }
        // Each custom.<key>=<tool> line gives the newest feed item of <tool>, or null when the
        // feed lacks it.
        val customItems = readProperties(buildDir.resolve("tool.properties")).orEmpty().filterKeys { it.startsWith("custom.") }
            .map { (key, tool) -> key.removePrefix("custom.") to CustomItem(feed[tool]?.firstOrNull()?.let(ApplicationManagerModelRemoteFeedItem::fromFeedItem)) }
        return localEntry(item, dir.fileName.toString(), buildDir, channel.settings, update, patchedLocation = channel.patchedLocation)
            .copy(customItems = customItems.toMap())
    }

    /** The newest feed build of [type] above [build], and the newest below it. */
    private fun newerBuild(type: String, build: String) = feed[type]?.firstOrNull { Version(it.build) > Version(build) }
    /**
     * Both rely on the builds being newest first: for builds 3, 2, 1 and installed 2, the newer
     * build is 3 and the older one is 1.
     */
    private fun olderBuild(type: String, build: String) = feed[type]?.firstOrNull { Version(it.build) < Version(build) }

    /**
     * installLocation and fullPath are both the build folder; channelDir gives the channel itself.
     */
    private fun localEntry(
        item: RemoteFeedItem,
        channelId: String,
        dir: Path,
        settings: ChannelSettings?,
        defaultUpdate: RemoteFeedItem? = null,
        isDetected: Boolean = false,
        patchedLocation: String? = null,
    ) = ApplicationManagerModelLocalEntryModel(
        feedItem = ApplicationManagerModelRemoteFeedItem.fromFeedItem(item),
        channelId = channelId,
        version = item.version,
        installLocation = dir.toString(),
        fullPath = dir.toString(),
        displayPath = displayPath(dir),
        settings = settings,
        settingsModel = settingsModel(item.applicationType, dir, patchedLocation),
        defaultUpdate = defaultUpdate,
        isDetected = isDetected,
    )

    /**
     * Tools unpacked by hand outside the install location: a folder in /opt or ~/Applications holding a
     * tool.properties whose launcher exists; the launcher's name (bin/<type>.sh) gives the tool's type.
     */
    private fun detectedTools(): List<ApplicationManagerModelLocalEntryModel> {
        // Only an explicit false turns detection off; with no settings, tools are detected.
        if (settingsManager?.settings?.value?.tools?.isDetectToolsEnabled == false) return emptyList()
        val home = Paths.get(System.getProperty("user.home"))
        // Only the direct sub-folders of /opt and ~/Applications are looked at.
        return listOf(Paths.get("/opt"), home.resolve("Applications")).flatMap(::subFolders)
            .filter { !it.startsWith(installLocation) }
            .mapNotNull { dir ->
                val properties = readProperties(dir.resolve("tool.properties")) ?: return@mapNotNull null
                // The launcher path is relative to the tool's folder; a folder without a launcher
                // key is not a tool.
                val launcher = dir.resolve(properties["launcher"] ?: return@mapNotNull null)
                if (!Files.exists(launcher)) return@mapNotNull null
                // The launcher's name without extension is the type: bin/abc.sh gives "abc".
                val type = launcher.fileName.toString().substringBeforeLast('.')
                val item = feedItem(type, properties["build"] ?: "", properties)
                // A detected tool's channel id is its folder path; its icon and its update come
                // from the feed.
                localEntry(item.copy(iconUrl = feed[type]?.firstOrNull()?.iconUrl), dir.toString(), dir, null, newerBuild(type, item.build), true)
            }
    }

    /**
     * The settings a tool's own files give: the VM options next to its launcher make it an IDE-platform tool; its heap
     * size is the user's VM options' -Xmx, the bundled one's is the default.
     */
    private fun settingsModel(type: String, dir: Path, patchedLocation: String? = null): ToolSettingsModel {
        val launcher = launcherOf(dir)
        val name = launcher.fileName.toString().substringBeforeLast('.')
        // The VM options share the launcher's name: bin/abc.sh gives bin/abc.vmoptions.
        val vmOptions = launcher.resolveSibling("$name.vmoptions")
        val intellij = if (Files.exists(vmOptions)) {
            val configDir = toolConfigDir(type, patchedLocation)
            // The user heap is null without a user file or -Xmx line; the default is empty when
            // the bundled file has no -Xmx.
            IntelliJModel(xmxOf(configDir.resolve("$name.vmoptions")), xmxOf(vmOptions).orEmpty(), configDir.toString())
        } else {
            null
        }
        return ToolSettingsModel(intellij, ToolSettingsModel.ShellScripts(name))
    }

    /**
     * The last -Xmx line is taken: "-Xmx2048m" gives "2048m".
     */
    private fun xmxOf(vmOptions: Path): String? =
        if (Files.isRegularFile(vmOptions)) Files.readAllLines(vmOptions).lastOrNull { it.startsWith("-Xmx") }?.removePrefix("-Xmx") else null

    /** Where a tool keeps its own settings: the folder the user chose, else $XDG_CONFIG_HOME (or ~/.config) / <type> as it sees its environment. */
    private fun toolConfigDir(type: String, patchedLocation: String? = null): Path = patchedLocation?.let { Paths.get(it) } ?:
        ((toolEnvironment["XDG_CONFIG_HOME"] ?: System.getenv("XDG_CONFIG_HOME"))?.takeIf { it.isNotEmpty() }?.let { Paths.get(it) }
            ?: Paths.get(System.getProperty("user.home"), ".config")).resolve(type)

    /**
     * The fallback is bin/<type>.sh, the type being the folder two levels up, as in
     * apps/<type>/<channel>/<build>.
     */
    private fun launcherOf(dir: Path): Path =
        dir.resolve(readProperties(dir.resolve("tool.properties"))?.get("launcher") ?: "bin/${dir.parent?.parent?.fileName}.sh")

    // --- install

    override suspend fun installApplication(applicationType: String, build: String) {
        // Only a build that is in the feed under exactly this name is installed.
        val item = feed[applicationType]?.firstOrNull { it.build == build }
        if (item == null) Logger.warn { "$applicationType $build is not in the feed" } else installItem(item, null)
    }

    override fun installFeedItem(channelId: String?, installLocation: String?, item: ApplicationManagerModelRemoteFeedItem) {
        launch { installApplication(item.applicationType, item.build) }
    }

    override fun installTool(toolAndItem: ToolAndItem) {
        val item = toolAndItem.item
        // A prompt's channel is used only once; with none recorded, the tool goes into a new
        // channel.
        launch { installItem(item, licencePrompts.remove(item.applicationType to item.build)) }
    }

    /**
     * Downloads [item]'s archive and unpacks it into its channel ([channelId], or a new channel), showing an
     * [ActionProgress] on the entry meanwhile; a cancelled install leaves nothing behind. It runs in this manager's
     * scope: a caller that goes away stops waiting, not the install. A licence not yet accepted is first put to the
     * [askToAcceptLicenseAgreement] listeners, and nothing is installed until [installTool] is called.
     */
    private suspend fun installItem(item: RemoteFeedItem, channelId: String?) {
        val licence = item.licenseAgreement
        // A licence is known by the hash of its text, so a changed text is asked for again.
        if (licence != null && licenceHash(licence) !in acceptedLicences()) {
            // A request without a channel clears the channel of an older prompt for the same
            // build, so accepting won't install there.
            if (channelId != null) licencePrompts[item.applicationType to item.build] = channelId else licencePrompts.remove(item.applicationType to item.build)
            // Nothing is installed here; the install resumes only through installTool.
            return licenseAgreementRequests.fire(ToolAndItem(ApplicationManagerModelRemoteFeedItem.fromFeedItem(item), item))
        }
        launch { installInto(item, channelId) }.join()
    }

    private suspend fun installInto(item: RemoteFeedItem, channelId: String?) {
        val type = item.applicationType
        // the install is registered under the lock, so that a request for a channel being installed waits for that install
        val (key, job, started) = synchronized(installing) {
            // A request for a new channel does nothing when this build is already installed in any
            // channel.
            if (channelId == null && installedChannels().any { it.feedItem.applicationType == type && it.feedItem.build == item.build }) return
            // A new-channel request for a build already being installed joins that install;
            // otherwise the first free ch-<n> is used, counting from 0: with ch-0 and ch-1 taken,
            // ch-2.
            val channel = channelId ?: installing.values.firstOrNull { it.feedItem.applicationType == type && it.feedItem.build == item.build }?.channelId
                ?: generateSequence(0) { it + 1 }.map { "ch-$it" }
                .first { !Files.exists(channelDir(type, it)) && !installing.containsKey(ApplicationIdAndChannel(type, it)) }
            val key = ApplicationIdAndChannel(type, channel)
            // A second request for a channel being installed waits for the running job, whatever
            // build it asks for.
            installing[key]?.progress?.job?.let { return@synchronized Triple(key, it, false) }
            val dir = channelDir(type, channel)
            // previous is null for a new channel, and then a failed install deletes the whole
            // channel folder.
            val previous = if (Files.exists(dir.resolve("channel.properties"))) channelFile(dir).load() else null
            // The job is LAZY so that it starts only once it is registered and its progress
            // published, outside the lock.
            val job = launch(start = CoroutineStart.LAZY) { unpackBuild(item, dir, previous) }
            installing[key] = localEntry(item, channel, dir.resolve(item.build), previous?.settings)
                .copy(progress = ActionProgress(item.name + " " + item.version, job))
            Triple(key, job, true)
        }
        // The install belongs to an earlier request; this one only waits for it.
        if (!started) return job.join()
        try {
            // Publishing first shows the progress row before the download starts.
            emitState()
            job.start()
            job.join()
        } finally {
            // Removed in finally, so a cancelled or failed install doesn't stay listed with its
            // progress.
            installing.remove(key)
            emitState()
        }
    }

    private suspend fun unpackBuild(item: RemoteFeedItem, dir: Path, previous: Channel?) {
        // The temp archive is named <type>-<random>.zip, the prefix clearDownloadCache goes by to
        // keep it.
        val archive = Files.createTempFile(Files.createDirectories(downloadCacheDir), "${item.applicationType}-", ".zip")
        // The build is unpacked into <build>.part, which subFolders skips, and renamed only when
        // complete.
        val part = dir.resolve(item.build + ".part")
        try {
            download(item, archive)
            unzip(archive, part)
            val buildDir = dir.resolve(item.build)
            // A build folder left from before is replaced, not merged.
            deleteTree(buildDir)
            Files.move(part, buildDir)
            // The item file is written after the move and channel.properties last, so the channel
            // lists the build only once both are there.
            Files.newBufferedWriter(dir.resolve("${item.build}.properties")).use { itemProperties(item).store(it, null) }
            // The load, change and save of channel.properties are one step against the other
            // writers that take channelLock.
            synchronized(channelLock) {
                val channel = channelFile(dir).load()
                // kept is the build being replaced; there is none on a first install or a
                // reinstall of the same build.
                val kept = channel.build.takeIf { it.isNotEmpty() && it != item.build }
                // Only one previous build is kept: with 1 previous and 2 current, installing 3
                // deletes 1 and keeps 2.
                channel.previousBuild?.takeIf { it != kept && it != item.build }?.let { deleteBuild(dir, it) }
                // with "keep previous versions" off (channelHistory 1) the replaced build goes too
                val keep = (settingsManager?.settings?.value?.channelHistory ?: 2) > 1
                if (!keep) kept?.let { deleteBuild(dir, it) }
                // A skipped build at or below the new one is forgotten; one above it stays
                // skipped.
                val skipped = channel.skippedBuild?.takeIf { Version(it) > Version(item.build) }
                channelFile(dir).save(channel.copy(build = item.build, previousBuild = kept?.takeIf { keep }, skippedBuild = skipped))
            }
        } catch (e: Throwable) {
            // Throwable is caught so a cancellation cleans up too; an existing channel keeps its
            // folder and current build.
            deleteTree(part)
            if (previous == null) deleteTree(dir)
            // A cancellation goes on up; any other error is logged and the job ends normally.
            if (e is CancellationException) throw e
            Logger.warn { "install of ${item.applicationType} ${item.build}: $e" }
        } finally {
            // The archive is deleted in all cases; only a killed process leaves one in the cache.
            Files.deleteIfExists(archive)
        }
    }

    private suspend fun download(item: RemoteFeedItem, target: Path) {
        val connection = URI(item.downloadUrl).toURL().openConnection() as HttpURLConnection
        // There is a 10 s connect timeout but no read timeout, so a stalled read ends only when a
        // cancel closes the connection.
        connection.connectTimeout = 10_000
        // the request is read on a thread of its own: a cancel closes its connection, which ends it at once
        val reading = async(Dispatchers.IO) {
            try {
                // Any status other than 200 fails the download.
                if (connection.responseCode != 200) throw IOException("${connection.responseCode} ${item.downloadUrl}")
                connection.inputStream.use { input ->
                    Files.newOutputStream(target).use { output ->
                        val buffer = ByteArray(64 * 1024)
                        while (true) {
                            // The check is made between chunks; a read that is blocked is ended by
                            // disconnect.
                            ensureActive()
                            val read = input.read(buffer)
                            if (read < 0) break
                            output.write(buffer, 0, read)
                        }
                    }
                }
            } finally {
                // The connection is closed whether the copy succeeds or fails.
                connection.disconnect()
            }
        }
        try {
            reading.await()
        } catch (e: CancellationException) {
            // The reading is cancelled and the connection closed so that a blocked read returns;
            // then the cancellation goes on up.
            reading.cancel()
            connection.disconnect()
            throw e
        }
    }

    private val licencesFile: Path get() = appsDir.resolve("accepted-licences.txt")

    /**
     * The file holds one hash a line.
     */
    private fun acceptedLicences(): List<String> = if (Files.exists(licencesFile)) Files.readAllLines(licencesFile) else emptyList()

    override fun acceptLicenseAgreement(licenseAgreement: LicenseAgreement) {
        // The lock makes reading, adding and writing the file one step for accepts that run at the
        // same time.
        synchronized(licencePrompts) {
            Files.createDirectories(appsDir)
            // distinct keeps a licence accepted twice to one line.
            Files.write(licencesFile, (acceptedLicences() + licenceHash(licenseAgreement)).distinct())
        }
    }

    override fun askToAcceptLicenseAgreement(listener: suspend (ToolAndItem) -> Unit) = licenseAgreementRequests(listener)

    // --- uninstall

    override suspend fun uninstallApplication(applicationType: String, channelId: String) {
        // An install running into the channel is cancelled before its folder is removed.
        installing[ApplicationIdAndChannel(applicationType, channelId)]?.progress?.cancel()
        // The name set earlier is dropped, so a new install into the same channel does not inherit
        // it.
        shellScriptNames.remove(ApplicationIdAndChannel(applicationType, channelId))
        val dir = channelDir(applicationType, channelId)
        // The script goes first because its path is read from channel.properties, inside the
        // folder deleted next.
        if (Files.exists(dir)) withContext(Dispatchers.IO) { removeShellScript(dir); deleteTree(dir) } else Logger.warn { "$applicationType $channelId is not installed here" }
        emitState()
    }

    override suspend fun uninstall(item: RemoteFeedItem) {
        // Every channel holding exactly this build is uninstalled; other builds of the type stay.
        installedChannels().filter { it.feedItem.applicationType == item.applicationType && it.feedItem.build == item.build }
            .forEach { uninstallApplication(item.applicationType, it.channelId) }
    }

    // --- launch

    override fun openTool(
        statisticsManager: StatisticsManager,
        entry: ApplicationManagerModelLocalEntryModel,
        generator: FusEnums.UIGenerator,
        toolType: FusEnums.ToolType,
        onLaunched: () -> Unit,
    ) {
        // The launch is counted before it is known whether the tool starts.
        statisticsManager.logger.logVararg(Fus.Counters.UI.tools) {
            action = FusEnums.UIAction.LAUNCH
            this.generator = generator
            type = toolType
        }
        launch {
            // onLaunched is called only when the start is reported as successful.
            if (startApplication(entry.feedItem.applicationType, entry.channelId, emptyList())) onLaunched()
        }
    }

    /** Starts the tool's launcher with [args] as a process of its own, which outlives the program; false, logged, when it can't start. */
    override suspend fun startApplication(applicationId: String, channelId: String, args: List<String>): Boolean {
        val model = state.value
        // An entry that is still being installed is not started.
        val entry = (model.local + model.auto + model.manual)
            .firstOrNull { it.feedItem.applicationType == applicationId && it.channelId == channelId && it.progress == null }
            ?: return false.also { Logger.warn { "$applicationId $channelId is not installed" } }
        return withContext(Dispatchers.IO) {
            val launcher = launcherOf(Paths.get(entry.fullPath))
            launcher.toFile().setExecutable(true)
            // setsid starts the tool in a session of its own; without it, the launcher is started
            // directly.
            val detach = listOf("/usr/bin/setsid", "/bin/setsid").firstOrNull { File(it).canExecute() }
            // Error output goes to a temp file so that a failed start can log the reason.
            val errors = Files.createTempFile("$applicationId-", ".log")
            val process = ProcessBuilder(listOfNotNull(detach, launcher.toString()) + args)
                .directory(File(System.getProperty("user.home")))
                .redirectOutput(ProcessBuilder.Redirect.DISCARD)
                .redirectError(errors.toFile())
                .apply { environment().putAll(toolEnvironment) }
                .apply { entry.settingsModel.intellij?.let { environment()["${applicationId.uppercase()}_CONFIG_PATH"] = it.dataLocation } }
                .start()
                .apply { outputStream.close() }
            // a launcher that can't run makes setsid exit at once, the reason on its error output
            val failed = process.waitFor(2, TimeUnit.SECONDS) && process.exitValue() != 0
            // A process still running after 2 s, or one that exited 0 within them, counts as
            // started.
            if (failed) Logger.error { "${entry.feedItem.name} ($applicationId $channelId) did not start: ${Files.readString(errors).trim()}" }
            // The file is deleted even while a running tool still writes to it.
            Files.delete(errors)
            !failed
        }
    }

    // --- update, skip, rollback, downgrade, add-ons

    /** Installs the newest feed build above the installed one into the channel, a skipped one too; the replaced build is kept. */
    override suspend fun updateApplication(applicationType: String, channelId: String) {
        val channel = installedChannel(applicationType, channelId) ?: return
        // The channel id is passed, so the update goes into the same channel and the replaced
        // build is kept.
        installItem(newerBuild(applicationType, channel.build) ?: return Logger.info { "$applicationType $channelId is up to date" }, channelId)
    }

    /** A detected tool is updated where it was found: the newer build replaces its folder's content. */
    override suspend fun updateLocalApplication(applicationType: String, channelId: String) {
        // A manual entry's channel id is its folder path; any other entry gets the channel update.
        val entry = state.value.manual.firstOrNull { it.feedItem.applicationType == applicationType && it.channelId == channelId }
            ?: return updateApplication(applicationType, channelId)
        val item = entry.defaultUpdate ?: return
        withContext(Dispatchers.IO) {
            val dir = Paths.get(entry.fullPath)
            val archive = Files.createTempFile(Files.createDirectories(downloadCacheDir), "${item.applicationType}-", ".zip")
            // The new content is unpacked beside the folder, and the old content is moved beside
            // it, never inside it.
            val part = dir.resolveSibling("${dir.fileName}.part")
            val old = dir.resolveSibling("${dir.fileName}.old.part")
            try {
                download(item, archive)
                unzip(archive, part)
                // The old folder is moved aside before the new one takes its name; if the second
                // move fails, finally moves it back.
                Files.move(dir, old)
                Files.move(part, dir)
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                Logger.warn { "update of $channelId: $e" }
            } finally {
                // The old folder is put back only when the tool's folder is missing; after a
                // success the old one is deleted.
                if (!Files.exists(dir) && Files.exists(old)) Files.move(old, dir)
                // Both are deleted whether the update worked or not; deleteTree does nothing on a
                // missing path.
                listOf(old, part).forEach(::deleteTree)
                Files.deleteIfExists(archive)
            }
        }
        emitState()
    }

    override fun updateEntry(entry: ApplicationManagerModelLocalEntryModel, isFullUpdate: Boolean) {
        launch { updateLocalApplication(entry.feedItem.applicationType, entry.channelId) }
    }

    /** Updates at once every installed tool that has an update offered. */
    override suspend fun updateAllInstalledApplications() {
        (state.value.local + state.value.auto).filter { it.defaultUpdate != null && it.progress == null }
            .map { launch { updateApplication(it.feedItem.applicationType, it.channelId) } }.joinAll()
    }

    /** Remembers the offered update as skipped: it is offered no more, a newer build is. */
    override suspend fun skipDefaultUpdateItem(applicationType: String, channelId: String) = changeChannel(applicationType, channelId) { channel ->
        newerBuild(applicationType, channel.build)?.let { channel.copy(skippedBuild = it.build) }
    }

    /** Goes back to the build the last update kept, which keeps the current one in its place. */
    override suspend fun rollbackApplication(applicationType: String, channelId: String) = changeChannel(applicationType, channelId) { channel ->
        channel.previousBuild?.takeIf { Files.isDirectory(channelDir(applicationType, channelId).resolve(it)) }
            ?.let { channel.copy(build = it, previousBuild = channel.build) }
    }

    /** Installs the newest feed build below the installed one into the channel. */
    override suspend fun downgradeApplication(applicationType: String, channelId: String) {
        // The replaced build is kept for a rollback, as with an update.
        val channel = installedChannel(applicationType, channelId) ?: return
        installItem(olderBuild(applicationType, channel.build) ?: return Logger.info { "no build of $applicationType below ${channel.build}" }, channelId)
    }

    /** Activates a tool's add-on (one of its customItems, which its tool.properties names as custom.<key>=<tool>): installs it, or starts it once installed. */
    override suspend fun activateApplication(applicationType: String, channelId: String, item: ApplicationManagerModelRemoteFeedItem?) {
        // A missing add-on is only logged.
        item ?: return Logger.warn { "$applicationType $channelId has no such add-on" }
        // An add-on installed in any channel is started rather than installed again; only the
        // first such channel is used.
        installedChannels().firstOrNull { it.feedItem.applicationType == item.applicationType }
            ?.let { startApplication(item.applicationType, it.channelId, emptyList()); return }
        // The add-on goes into a new channel; a build no longer in the feed is skipped without a
        // message.
        feed[item.applicationType]?.firstOrNull { it.build == item.build }?.let { installItem(it, null) }
    }

    /**
     * Only a channel whose channel.properties exists counts as installed.
     */
    private fun installedChannel(type: String, channelId: String): Channel? = channelDir(type, channelId).let { dir ->
        if (Files.exists(dir.resolve("channel.properties"))) channelFile(dir).load() else null.also { Logger.warn { "$type $channelId is not installed here" } }
    }

    /** Saves what [change] makes of the channel's file (null: leaves it as it is) and shows the result. */
    private suspend fun changeChannel(type: String, channelId: String, change: (Channel) -> Channel?) {
        // change runs inside the lock and can't suspend; publishing follows outside it, as
        // emitState suspends.
        synchronized(channelLock) {
            installedChannel(type, channelId)?.let(change)?.let { channelFile(channelDir(type, channelId)).save(it) }
        }
        // The model is published even when change returned null and nothing was saved.
        emitState()
    }

    // --- order and per-tool settings

    private val orderFile: Path get() = appsDir.resolve("order.txt")

    /**
     * Each line is split at its first '/': "abc/ch-0" gives type "abc" and channel "ch-0".
     */
    private fun readOrder(): List<ApplicationIdAndChannel> = if (!Files.exists(orderFile)) emptyList()
        else Files.readAllLines(orderFile).map { ApplicationIdAndChannel(it.substringBefore('/'), it.substringAfter('/')) }

    /** Keeps the order the user gave the installed tools; tools it leaves out follow, by name. */
    override suspend fun reorderTools(order: List<ApplicationIdAndChannel>, reason: String) {
        withContext(Dispatchers.IO) {
            Files.createDirectories(appsDir)
            // The whole file is replaced; tools left out of order go after the listed ones.
            Files.write(orderFile, order.map { "${it.applicationId}/${it.channelId}" })
        }
        emitState()
    }

    override suspend fun saveChannelSettings(applicationType: String, channelId: String, settings: ChannelSettings) =
        changeChannel(applicationType, channelId) { it.copy(settings = settings) }

    override fun setAutoUpdate(entry: ApplicationManagerModelLocalEntryModel, enabled: Boolean) {
        launch { changeChannel(entry.feedItem.applicationType, entry.channelId) { it.copy(settings = it.settings.copy(autoUpdate = enabled)) } }
    }

    override fun setRunAsAdmin(entry: ApplicationManagerModelLocalEntryModel, value: Boolean) {
        launch { changeChannel(entry.feedItem.applicationType, entry.channelId) { it.copy(settings = it.settings.copy(runAsAdmin = value)) } }
    }

    /**
     * Writes the heap size and the config folder of [toolSettings]. The heap comes in xmx (setXmx) or, from the settings
     * row (ApplyXmxSettings), in defaultXmx as megabytes: the one that differs from the tool's current model is the new one.
     */
    override suspend fun applySettingsModel(applicationType: String, channelId: String, toolSettings: ToolSettingsModel) {
        // The entry is read from disk, not from state, so a change saved just before is seen.
        val entry = readChannel(applicationType, channelDir(applicationType, channelId)) ?: return
        val current = entry.settingsModel.intellij ?: return
        val wanted = toolSettings.intellij ?: return
        if (wanted.dataLocation != current.dataLocation) changeChannel(applicationType, channelId) { it.copy(patchedLocation = wanted.dataLocation) }
        (wanted.xmx?.takeIf { it != current.xmx } ?: wanted.defaultXmx.takeIf { it != current.defaultXmx })?.let { writeXmx(entry, it) }
    }

    override fun setXmx(entry: ApplicationManagerModelLocalEntryModel, xmx: String) {
        launch { readChannel(entry.feedItem.applicationType, channelDir(entry.feedItem.applicationType, entry.channelId))?.let { writeXmx(it, xmx) } }
    }

    /**
     * Writes -Xmx<megabytes>m to the tool's user VM options ([xmx] as "2048m", "2g" ..., or bare megabytes). As the
     * settings row has it, a heap below the tool's default is refused.
     */
    private suspend fun writeXmx(entry: ApplicationManagerModelLocalEntryModel, xmx: String) {
        val (_, file) = vmOptionsFiles(entry) ?: return
        // A digit-only value is megabytes: "2048" gives 2048; an empty or overlong digit string
        // gives 0.
        val megabytes = if (xmx.all { it.isDigit() }) xmx.toLongOrNull() ?: 0 else normalizeXmx(xmx)
        val default = entry.settingsModel.intellij?.defaultXmx.orEmpty()
        // A refused heap writes nothing and publishes nothing.
        if (megabytes < normalizeXmx(default)) return Logger.warn { "${entry.feedItem.name}: a heap of $xmx is below the default $default" }
        withContext(Dispatchers.IO) {
            // Every earlier -Xmx line is removed and the new one put last; the other options keep
            // their order.
            val lines = if (Files.exists(file)) Files.readAllLines(file).filterNot { it.startsWith("-Xmx") } else emptyList()
            Files.createDirectories(file.parent)
            Files.write(file, lines + "-Xmx${megabytes}m")
        }
        emitState()
    }

    /** The bundled VM options of an IDE-platform tool and the user's, null for other tools. */
    private fun vmOptionsFiles(entry: ApplicationManagerModelLocalEntryModel): Pair<Path, Path>? {
        // A tool without bundled VM options has no user file either.
        val intellij = entry.settingsModel.intellij ?: return null.also { Logger.warn { "${entry.feedItem.name} has no VM options" } }
        val launcher = launcherOf(Paths.get(entry.fullPath))
        val name = launcher.fileName.toString().substringBeforeLast('.') + ".vmoptions"
        // The user file has the bundled file's name, inside the tool's config folder:
        // <config>/abc.vmoptions.
        return launcher.resolveSibling(name) to Paths.get(intellij.dataLocation, name)
    }

    /** Opens the user's VM options of the tool, first made as a copy of the bundled ones. */
    override suspend fun openUserVmOptionsFile(applicationType: String, channelId: String, osIntegration: OSIntegrationManager) {
        val (bundled, file) = readChannel(applicationType, channelDir(applicationType, channelId))?.let(::vmOptionsFiles) ?: return
        withContext(Dispatchers.IO) {
            // An existing user file is never overwritten; createDirectories returns the parent,
            // which gives the target path.
            if (!Files.exists(file)) Files.copy(bundled, Files.createDirectories(file.parent).resolve(file.fileName))
        }
        osIntegration.openPath(file.toString())
        emitState()
    }

    override fun setPatchedLocation(location: String, entry: ApplicationManagerModelLocalEntryModel, intellij: IntelliJModel) {
        // A blank location clears the setting, so the tool uses its default config folder again.
        launch { changeChannel(entry.feedItem.applicationType, entry.channelId) { it.copy(patchedLocation = location.takeIf { l -> l.isNotBlank() }) } }
    }

    /**
     * The result is empty for a tool that is not an IDE-platform tool.
     */
    override fun getPatchedLocation(entry: ApplicationManagerModelLocalEntryModel): String = entry.settingsModel.intellij?.dataLocation.orEmpty()

    /**
     * The name just set is looked up first, then the saved one, then the launcher's name, then the
     * type; a blank name counts as unset.
     */
    override fun getShellScriptName(entry: ApplicationManagerModelLocalEntryModel): String =
        (shellScriptNames[ApplicationIdAndChannel(entry.feedItem.applicationType, entry.channelId)] ?: entry.settings?.shellScriptName)?.takeIf { it.isNotBlank() }
            ?: entry.settingsModel.shellScripts?.shellScriptDefaultName ?: entry.feedItem.applicationType

    override fun setShellScriptName(entry: ApplicationManagerModelLocalEntryModel, name: String) {
        val key = ApplicationIdAndChannel(entry.feedItem.applicationType, entry.channelId)
        // The name is set at once so the next read returns it before the save has run.
        shellScriptNames[key] = name
        // The map is read when the change runs, so quick successive names all end with the latest
        // one saved.
        launch { changeChannel(key.applicationId, key.channelId) { it.copy(settings = it.settings.copy(shellScriptName = shellScriptNames[key] ?: name)) } }
    }

    /** With shell scripts on, each installed tool gets <location>/<its script name>, which runs its launcher; with them off, none. */
    private fun writeShellScripts(entries: List<ApplicationManagerModelLocalEntryModel>) {
        // Without a settings manager, scripts are neither written nor removed.
        val settings = settingsManager?.settings?.value?.shellScripts ?: return
        val folder = Paths.get(settings.directory)
        // Entries still being installed are skipped, as their launcher may not exist yet.
        entries.filter { it.progress == null }.forEach { entry ->
            val dir = channelDir(entry.feedItem.applicationType, entry.channelId)
            // The script is null when scripts are off, and the one the channel recorded is then
            // removed below.
            val script = folder.resolve(getShellScriptName(entry)).takeIf { settings.enabled }
            if (script != null) {
                // The path is put in single quotes, each ' written as '\'', so it stays one shell
                // word: /a/it's gives '/a/it'\''s'; "$@" passes the arguments on.
                val text = "#!/bin/sh\nexec '${launcherOf(Paths.get(entry.fullPath)).toString().replace("'", "'\\''")}' \"$@\"\n"
                // The file is written only when its text differs.
                if (!Files.exists(script) || Files.readString(script) != text) Files.writeString(Files.createDirectories(folder).resolve(script.fileName), text)
                script.toFile().setExecutable(true)
            }
            synchronized(channelLock) {
                val channel = channelFile(dir).load()
                // The old script is removed only when the path changed (renamed, moved folder or
                // scripts off); a script at the same path stays.
                if (channel.shellScript != script?.toString()) {
                    // The old path is read from the file before the new one is saved over it.
                    removeShellScript(dir)
                    channelFile(dir).save(channel.copy(shellScript = script?.toString()))
                }
            }
        }
    }

    private fun removeShellScript(channelDir: Path) {
        channelFile(channelDir).load().shellScript?.let { Files.deleteIfExists(Paths.get(it)) }
    }

    /** Moves the installed tools to [path] (empty: the default folder), with the modal action signals fired around it, and points the settings there. */
    override suspend fun updateToolsInstallLocation(path: String) {
        // A relative path is resolved against the working folder.
        val target = Paths.get(path.ifEmpty { StandardPaths.getAppLocalDataLocation() }).toAbsolutePath()
        val settings = settingsManager as? SettingsManagerImpl
        // Nothing is moved when the location stays the same or nothing is installed; the settings
        // are still updated.
        if (target != installLocation.toAbsolutePath() && Files.isDirectory(appsDir)) {
            settings?.onModalActionProgress?.fire(path)
            try {
                // Only apps/ moves; the download cache stays in the old location.
                withContext(Dispatchers.IO) { moveTree(appsDir, target.resolve("apps")) }
            } finally {
                settings?.onModalActionFinished?.fire(Unit)
            }
        }
        // The path is saved as given, so an empty path keeps meaning the default folder.
        settingsManager?.updateSettings { it.copy(install_location = path) }
        emitState()
    }

    /** Deletes the builds kept for a rollback; without [force], channels being installed are left alone. */
    override suspend fun purgeOldVersions(force: Boolean) {
        withContext(Dispatchers.IO) {
            // With force, channels being installed are purged as well.
            installedChannels().filter { force || !installing.containsKey(ApplicationIdAndChannel(it.feedItem.applicationType, it.channelId)) }.forEach { entry ->
                val dir = channelDir(entry.feedItem.applicationType, entry.channelId)
                synchronized(channelLock) {
                    val channel = channelFile(dir).load()
                    channel.previousBuild?.let { deleteBuild(dir, it) }
                    channelFile(dir).save(channel.copy(previousBuild = null))
                }
            }
        }
        emitState()
        // The signal is fired after publishing, so its listeners measure the new state.
        oldVersionsPurged.fire(Unit)
    }

    override fun restart() {
        launch { scheduleApplicationsListRefresh(ModelUpdateReason.CONFIG_CHANGED) }
    }

    companion object {
        /** The feed's address: -Dtoolbox.feed.url, by default the stand-in feed server on this machine (stubs/FeedServer.java). */
        fun defaultFeedUrl(): String = System.getProperty("toolbox.feed.url") ?: "http://127.0.0.1:8484/feed"

        /**
         * The builds of the feed document at [url]: java.util.Properties with the keys of each build as <type>/<build>/<key>,
         * each build as its feed item (its download address resolved against [url]) and its keys. With [logTraffic]
         * (the internal setting "log traffic") the exchange is written to the log.
         */
        internal suspend fun readFeed(http: HttpClient, url: String, logTraffic: Boolean = false): List<Pair<RemoteFeedItem, Map<String, String>>> {
            // The request is awaited, not blocked on; the client comes from SettingsProxy.
            val response = http.sendAsync(HttpRequest.newBuilder(URI(url)).build(), HttpResponse.BodyHandlers.ofString()).await()
            if (logTraffic) Logger.info { "GET $url: ${response.statusCode()}\n${response.body()}" }
            if (response.statusCode() != 200) throw IOException("${response.statusCode()} $url")
            val properties = Properties().apply { load(StringReader(response.body())) }
            // With limit 3 the key itself may hold '/': "abc/123/link.x/y" gives type abc, build
            // 123 and key link.x/y; a name with fewer than three parts is ignored.
            return properties.stringPropertyNames().map { it.split('/', limit = 3) }.filter { it.size == 3 }
                .groupBy({ it[0] to it[1] }, { it[2] to properties.getProperty(it.joinToString("/")) })
                .map { (id, list) ->
                    val values = list.toMap()
                    feedItem(id.first, id.second, values).let { it.copy(downloadUrl = URI(url).resolve(it.downloadUrl).toString()) } to values
                }
        }

        /** A feed item from the keys of its description (tool.properties): links are `link.<type>=<name>|<url>`. */
        internal fun feedItem(type: String, build: String, values: Map<String, String>) = RemoteFeedItem(
            applicationType = type,
            build = build,
            version = values["version"].orEmpty(),
            name = values["name"] ?: type,
            released = values["released"].orEmpty(),
            description = values["description"].orEmpty(),
            homeUrl = values["homeUrl"].orEmpty(),
            iconUrl = values["icon"],
            whatsNew = values["whatsNew"]?.let { WhatsNew(it) },
            productOverview = ProductOverview(
                values["overview"].orEmpty(),
                values.filterKeys { it.startsWith("link.") }.toSortedMap().map { (key, value) ->
                    ApplicationManagerModelAdditionalLink(key.removePrefix("link."), value.substringBefore('|'), value.substringAfter('|'))
                },
            ),
            licenseAgreement = values["licence"]?.let { LicenseAgreement(it) },
            downloadUrl = values["downloadUrl"].orEmpty(),
            downloadSize = values["downloadSize"]?.toLongOrNull() ?: 0,
            proposed = values["proposed"].toBoolean(),
        )

        /**
         * The same keys feedItem reads, so a build's saved item reads back as it was installed;
         * type and build come from the path.
         */
        private fun itemProperties(item: RemoteFeedItem) = Properties().apply {
            listOf(
                "name" to item.name, "version" to item.version, "released" to item.released, "description" to item.description,
                "homeUrl" to item.homeUrl, "icon" to item.iconUrl, "whatsNew" to item.whatsNew?.fullHtml,
                "overview" to item.productOverview?.htmlDescription, "licence" to item.licenseAgreement?.fullHtml,
                "downloadUrl" to item.downloadUrl, "downloadSize" to item.downloadSize.toString(),
            ).forEach { (key, value) -> if (value != null) setProperty(key, value) }
            // A link is written as <name>|<url>, the form feedItem splits again.
            item.productOverview?.additionalLinks?.forEach { setProperty("link.${it.type}", "${it.name}|${it.link}") }
        }

        /**
         * A missing or non-regular file gives null; an unreadable one is logged and gives null
         * too.
         */
        internal fun readProperties(file: Path): Map<String, String>? = try {
            if (!Files.isRegularFile(file)) null
            else Properties().apply { Files.newBufferedReader(file).use { load(it) } }.let { p -> p.stringPropertyNames().associateWith { p.getProperty(it) } }
        } catch (e: IOException) {
            Logger.warn { "$file: $e" }
            null
        }

        /** Unpacks [archive] into [dir]; the launchers bin/\*.sh are made executable. */
        internal suspend fun unzip(archive: Path, dir: Path) {
            // The target is emptied first so a leftover .part does not mix with the new content.
            deleteTree(dir)
            Files.createDirectories(dir)
            ZipInputStream(Files.newInputStream(archive)).use { zip ->
                while (true) {
                    currentCoroutineContext().ensureActive()
                    val entry = zip.nextEntry ?: break
                    val target = dir.resolve(entry.name).normalize()
                    // An entry such as ../x normalizes outside dir and fails the whole unpack.
                    if (!target.startsWith(dir)) throw IOException("${entry.name} is outside the archive's folder")
                    if (entry.isDirectory) {
                        Files.createDirectories(target)
                        continue
                    }
                    Files.createDirectories(target.parent)
                    // Only the current entry is copied; a later entry of the same name replaces an
                    // earlier one.
                    Files.copy(zip, target, StandardCopyOption.REPLACE_EXISTING)
                    // Only .sh files under bin/ get the executable bit.
                    if (dir.relativize(target).startsWith("bin") && target.fileName.toString().endsWith(".sh")) target.toFile().setExecutable(true)
                }
            }
        }

        /** The folders in [dir], but builds being unpacked (.part). */
        internal fun subFolders(dir: Path): List<Path> =
            if (!Files.isDirectory(dir)) emptyList()
            else Files.list(dir).use { children -> children.filter { Files.isDirectory(it) && !it.fileName.toString().endsWith(".part") }.sorted().toList() }

        internal fun displayPath(dir: Path): String {
            val home = Paths.get(System.getProperty("user.home"))
            // A path under home is shortened: /home/u/x gives ~/x.
            return if (dir.startsWith(home)) "~" + File.separator + home.relativize(dir) else dir.toString()
        }

        private fun deleteBuild(channelDir: Path, build: String) {
            deleteTree(channelDir.resolve(build))
            Files.deleteIfExists(channelDir.resolve("$build.properties"))
        }

        private fun licenceHash(licence: LicenseAgreement): String =
            sha256(licence.fullHtml.orEmpty().toByteArray()).joinToString("") { "%02x".format(it) }

        /** Moves [from] to [to]; into a folder that exists already, what it lacks. */
        private fun moveTree(from: Path, to: Path) {
            if (!Files.exists(to)) {
                Files.createDirectories(to.parent)
                try {
                    // A folder can't be moved across file systems this way, so it is copied and
                    // the source deleted.
                    Files.move(from, to)
                } catch (e: IOException) {
                    from.toFile().copyRecursively(to.toFile())
                    deleteTree(from)
                }
            } else if (Files.isDirectory(from) && Files.isDirectory(to)) {
                // Into an existing folder, sub-folders are merged and files moved only when the
                // target lacks them; what is not moved stays in from.
                subFolders(from).forEach { moveTree(it, to.resolve(it.fileName)) }
                Files.list(from).use { it.toList() }.filter { Files.isRegularFile(it) && !Files.exists(to.resolve(it.fileName)) }
                    .forEach { Files.move(it, to.resolve(it.fileName)) }
            }
        }

        private fun deleteTree(dir: Path) {
            // A path that can't be fully deleted is left as far as deletion got, without an
            // exception.
            if (Files.exists(dir)) dir.toFile().deleteRecursively()
        }
    }
}
