package com.jetbrains.toolbox

import com.jetbrains.toolbox.datamodel.SelfSettings
import com.jetbrains.toolbox.datamodel.ServiceInstance
import com.jetbrains.toolbox.manager.StatisticsManager
import compose.components.Launcher
import java.awt.Toolkit
import java.awt.datatransfer.StringSelection
import java.io.File
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import org.tinylog.kotlin.Logger
import unnamed.SPACE_REGISTER_URL

/**
 * Hands work to the desktop: xdg-open for addresses, folders and files, the AWT clipboard.
 */
class OSIntegrationManagerImpl(
    private val statisticsManager: StatisticsManager,
    private val logsDir: Path = Paths.get(StandardPaths.getAppLocalDataLocation(), "logs"),
) : OSIntegrationManager {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    override fun openUrl(url: String) = xdgOpen(url)

    // the service's desktop app opens the same address, so both launchers go through the browser here
    override fun openService(instance: ServiceInstance, launcher: Launcher) = openUrl(instance.instanceUrl)

    override fun installSpaceApp() = openUrl(SPACE_REGISTER_URL)

    override fun openSignUpPage() = openUrl(SPACE_REGISTER_URL)

    override fun openPath(path: String) = xdgOpen(path)

    override fun openFolder(path: String) = xdgOpen(path)

    /**
     * The main log if it exists, else the newest .log anywhere below the folder; with neither, the
     * folder itself opens.
     */
    override fun openLogFile() {
        (logsDir.resolve(LOG_FILE).toFile().takeIf { it.isFile } ?: newestFile(logsDir.toFile(), ".log"))?.let { xdgOpen(it.path) }
            ?: openFolder(logsDir.toString())
    }

    override fun locateToolLogFile(logsDirectory: String): Boolean {
        // Newest by modification time, subfolders included; when none is found, nothing opens.
        val log = newestFile(File(logsDirectory), ".log") ?: return false
        showInFileManager(log.toPath())
        return true
    }

    // the desktop's network settings, where the system proxy is set
    override fun openSystemProxySettings() {
        // The first of these found on PATH is started; with neither, nothing opens and nothing is
        // logged.
        firstCommand(listOf("gnome-control-center", "network"), listOf("systemsettings", "kcm_proxy"))?.let { startProcess(it) }
    }

    override fun setToClipboard(text: String) {
        Toolkit.getDefaultToolkit().systemClipboard.setContents(StringSelection(text), null)
    }

    /**
     * Falls back to the kernel name when no desktop name is set.
     */
    override fun getName(): String = System.getenv("XDG_CURRENT_DESKTOP") ?: OS.kernelName

    // the Name= of the desktop entry that opens folders
    override fun getFileManagerName(): String = try {
        val entry = ProcessBuilder("xdg-mime", "query", "default", "inode/directory").start()
            .inputStream.bufferedReader().readText().trim()
        val dataDirs = (System.getenv("XDG_DATA_DIRS") ?: "/usr/local/share:/usr/share").split(':') +
            StandardPaths.xdg("XDG_DATA_HOME", ".local/share").toString()
        // With no entry file found or no Name= line, the entry's name without .desktop is used; an
        // empty answer gives "".
        dataDirs.map { Paths.get(it, "applications", entry) }.firstOrNull { entry.isNotEmpty() && Files.isRegularFile(it) }
            ?.let { Files.readAllLines(it).firstOrNull { line -> line.startsWith("Name=") }?.substringAfter('=') }
            ?: entry.removeSuffix(".desktop")
    } catch (e: Exception) {
        Logger.warn(e)
        ""
    }

    override fun quit() {
        // Launched so the caller isn't held; the process ends after the statistics pause.
        scope.launch { exitGracefully(statisticsManager, "") }
    }

    // a folder opens as it is, a file opens its folder
    override fun showInFileManager(path: Path?) {
        val target = path ?: return
        // A path without a parent is opened as it is.
        xdgOpen((if (Files.isDirectory(target)) target else target.parent ?: target).toString())
    }

    private fun newestFile(folder: File, suffix: String): File? =
        folder.walkTopDown().filter { it.isFile && it.name.endsWith(suffix) }.maxByOrNull { it.lastModified() }

    /**
     * Only the first word of each command is looked up.
     */
    private fun firstCommand(vararg commands: List<String>): List<String>? =
        commands.firstOrNull { onPath(it[0]) }

    private fun onPath(program: String): Boolean =
        (System.getenv("PATH") ?: "").split(File.pathSeparatorChar).any { File(it, program).canExecute() }
}

/** The program's log, in the logs folder. */
const val LOG_FILE = "toolbox.log"

/**
 * Logs to the console and to [LOG_FILE] in [logsDir], at the level the internal settings in [configDir] chose
 * (internal.verbose: trace, internal.debug: debug, else info); a change of those takes effect at the next start.
 */
fun setupLogging(logsDir: Path, configDir: Path) {
    // Must run before the first log line, as tinylog takes no configuration changes once it has
    // started.
    try {
        val internal = PropertiesFile(configDir.resolve("settings.properties"), SelfSettings::class.java, ::SelfSettings).load().internal
        val level = when {
            internal.verbose -> "trace"
            internal.debug -> "debug"
            else -> "info"
        }
        Files.createDirectories(logsDir)
        org.tinylog.configuration.Configuration.set("level", level)
        org.tinylog.configuration.Configuration.set("writer1", "console")
        org.tinylog.configuration.Configuration.set("writer2", "file")
        org.tinylog.configuration.Configuration.set("writer2.file", logsDir.resolve(LOG_FILE).toString())
        // Appending keeps the lines of earlier runs.
        org.tinylog.configuration.Configuration.set("writer2.append", "true")
    } catch (e: Exception) {
        Logger.warn { "logging: $e" }
    }
}

/** Opens an address, a folder or a file with the desktop's default program. */
internal fun xdgOpen(target: String) = startProcess(listOf("xdg-open", target))

private fun startProcess(command: List<String>) {
    try {
        // Output is discarded so a full, unread pipe never blocks the child; the process is not
        // waited for.
        ProcessBuilder(command)
            .redirectOutput(ProcessBuilder.Redirect.DISCARD)
            .redirectError(ProcessBuilder.Redirect.DISCARD)
            .start()
    } catch (e: Exception) {
        Logger.warn(e, command.joinToString(" "))
    }
}
