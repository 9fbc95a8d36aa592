package com.jetbrains.toolbox

import com.jetbrains.toolbox.datamodel.DiskUsage
import com.jetbrains.toolbox.datamodel.LeftoverIDEDirectoryInfo
import com.jetbrains.toolbox.datamodel.LeftoverIDEDirectoryInfo.Companion.Application
import java.io.IOException
import java.nio.file.FileVisitResult
import java.nio.file.Files
import java.nio.file.LinkOption
import java.nio.file.Path
import java.nio.file.Paths
import java.nio.file.SimpleFileVisitor
import java.nio.file.attribute.BasicFileAttributes
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.tinylog.kotlin.Logger

/**
 * What the tools take on disk, measured again whenever the tools list changes and after a purge of old builds:
 *  - the installed tools: their channel folders under apps/ of the install location, current and kept builds;
 *  - the old builds: the builds an update kept for a rollback (the build folders of a channel other than its current one);
 *  - the download cache: [ApplicationManagerImpl.downloadCacheDir], archives an interrupted download left;
 *  - leftover folders: <user folder>/<tool type> in the user's config, cache, data and state (logs) folders, for a tool
 *    of the feed that is no longer installed. The version is the one of the last build the tool's starts.log names.
 */
class ApplicationDiskUsageImpl(
    private val applicationManager: ApplicationManagerImpl,
    private val userFolders: List<Path> = defaultUserFolders(),
) : ApplicationDiskUsage {
    /**
     * With a SupervisorJob, a measurement that throws does not cancel the collector launched in
     * init.
     */
    override val coroutineContext = SupervisorJob() + Dispatchers.IO

    private val diskUsage = MutableStateFlow(DiskUsage())

    /**
     * Measurements run one at a time, so the result published last is always from the run that
     * started last.
     */
    private val measuring = Mutex()

    init {
        launch {
            // collectLatest cancels the pending delay when a newer model arrives, so a burst of
            // changes 300 ms apart or closer is measured once.
            applicationManager.state.collectLatest {
                delay(300)
                measure()
            }
        }
        // A purge may leave the model equal, and a StateFlow emits no equal value, so the state
        // collector alone could miss it.
        applicationManager.oldVersionsPurged { measure() }
    }

    override fun getDiskUsage(): StateFlow<DiskUsage> = diskUsage

    /** Deletes the archives in the download cache, but those of a tool being installed. */
    override suspend fun clearDownloadCache() {
        // Archives are named "<type>-….zip" by unpackBuild, so any file whose name starts with the
        // type of a tool being installed is kept.
        val installing = applicationManager.state.value.let { it.local + it.auto }.filter { it.progress != null }.map { it.feedItem.applicationType + "-" }
        files(applicationManager.downloadCacheDir).filter { file -> installing.none { file.fileName.toString().startsWith(it) } }
            .forEach { Files.deleteIfExists(it) }
        measure()
    }

    override suspend fun removeLeftoverIDEDirs(infos: List<LeftoverIDEDirectoryInfo>) {
        infos.forEach { info ->
            try {
                // A folder that fails is logged and the others are still deleted; measure runs
                // after all of them.
                deleteTree(info.directory.toPath())
            } catch (e: IOException) {
                Logger.warn { "${info.directory}: $e" }
            }
        }
        measure()
    }

    /** Measures everything again and publishes it. */
    suspend fun measure(): DiskUsage = measuring.withLock {
        val model = applicationManager.state.value
        val installed = model.local + model.auto
        // fullPath is a build folder and its parent is the channel; a channel's size includes its
        // kept builds, so those also count in oldBuildsBytes.
        val channels = installed.map { Paths.get(it.fullPath).parent }.distinct()
        // while a build is installed into a channel, the one it replaces is not yet old
        val oldBuilds = installed.filter { it.progress == null }.map { Paths.get(it.fullPath) }
            .flatMap { build -> ApplicationManagerImpl.subFolders(build.parent).filter { it != build } }
        // The result is published while the lock is held, so results appear in the order they were
        // measured.
        DiskUsage(
            downloadCacheBytes = size(applicationManager.downloadCacheDir),
            oldBuildsBytes = oldBuilds.sumOf(::size),
            appDirectoriesDiskUsageBytes = channels.sumOf(::size),
            leftoverIDEDirectoryInfo = leftovers(model, (installed + model.manual).map { it.feedItem.applicationType }.toSet())
                .map { it to size(it.directory.toPath()) },
        ).also { diskUsage.value = it }
    }

    private fun leftovers(model: ModelJson, installedTypes: Set<String>): List<LeftoverIDEDirectoryInfo> =
        model.remote.filter { it.feedItem.applicationType !in installedTypes }.flatMap { entry ->
            val type = entry.feedItem.applicationType
            // distinct is applied so that two variables naming the same folder do not list it
            // twice.
            val folders = userFolders.distinct().map { it.resolve(type) }.filter { Files.isDirectory(it) }
            // A tool with none of its folders on disk gets no entry.
            if (folders.isEmpty()) return@flatMap emptyList()
            // The first folder, in userFolders order, whose starts.log names a build wins.
            val lastBuild = folders.firstNotNullOfOrNull { lastStartedBuild(it.resolve("starts.log")) }
            // A build the feed no longer lists shows as the raw build string; with no log at all,
            // the version is empty.
            val version = entry.versions.firstOrNull { it.build == lastBuild }?.version ?: lastBuild.orEmpty()
            val name = entry.feedItem.name
            // Empty parts are left out of the label: name "Abc" without a version gives "Abc", not
            // "Abc ".
            val application = Application(type, version, name, listOf(name, version).filter { it.isNotEmpty() }.joinToString(" "))
            folders.map { LeftoverIDEDirectoryInfo(application, it.toFile()) }
        }

    // A tool's starts.log has a line a start: time, build, arguments
    private fun lastStartedBuild(log: Path): String? =
        if (Files.isRegularFile(log)) Files.readAllLines(log).lastOrNull { it.isNotBlank() }?.split(' ')?.getOrNull(1) else null

    companion object {
        /** $XDG_CONFIG_HOME, $XDG_CACHE_HOME, $XDG_DATA_HOME and $XDG_STATE_HOME, or their defaults under the home folder. */
        fun defaultUserFolders(): List<Path> = listOf(
            "XDG_CONFIG_HOME" to ".config", "XDG_CACHE_HOME" to ".cache", "XDG_DATA_HOME" to ".local/share", "XDG_STATE_HOME" to ".local/state",
        ).map { (variable, default) -> StandardPaths.xdg(variable, default) }

        private fun files(dir: Path): List<Path> =
            if (!Files.isDirectory(dir)) emptyList() else Files.list(dir).use { it.filter(Files::isRegularFile).toList() }

        /** The bytes of the files under [path]; links are not followed, what can't be read is left out. */
        private fun size(path: Path): Long {
            // NOFOLLOW_LINKS is used so that a dangling link still counts as present; a missing
            // path measures 0.
            if (!Files.exists(path, LinkOption.NOFOLLOW_LINKS)) return 0
            var bytes = 0L
            Files.walkFileTree(path, object : SimpleFileVisitor<Path>() {
                // Only regular files add bytes; links are not followed and add 0, as do special
                // files.
                override fun visitFile(file: Path, attributes: BasicFileAttributes) = FileVisitResult.CONTINUE.also { if (attributes.isRegularFile) bytes += attributes.size() }
                // An entry that can't be read is skipped instead of ending the whole walk with an
                // exception.
                override fun visitFileFailed(file: Path, e: IOException) = FileVisitResult.CONTINUE
            })
            return bytes
        }

        /** Deletes [path] and all under it; a link is deleted, not what it points to. */
        private fun deleteTree(path: Path) {
            // Deleting a missing path does nothing.
            if (!Files.exists(path, LinkOption.NOFOLLOW_LINKS)) return
            Files.walkFileTree(path, object : SimpleFileVisitor<Path>() {
                // Files are deleted as they are visited and folders after their content; the first
                // delete that fails throws and leaves the rest in place.
                override fun visitFile(file: Path, attributes: BasicFileAttributes) = FileVisitResult.CONTINUE.also { Files.delete(file) }
                override fun postVisitDirectory(dir: Path, e: IOException?) = FileVisitResult.CONTINUE.also { Files.delete(dir) }
            })
        }
    }
}
