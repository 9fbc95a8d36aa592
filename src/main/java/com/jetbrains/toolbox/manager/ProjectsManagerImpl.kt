/*
 * Builds the projects list by combining four flows (the tool model, the settings, the projects
 * scanned from disk and the repositories) and rebuilding on each change. scan reads each installed
 * tool's recent-projects.txt into Recorded entries; it runs again whenever the set of tool config
 * folders changes, and on refresh. build turns recorded paths into local entries and repositories
 * into cloneable entries, merges the favourite, hidden and default-opener flags, and publishes the
 * result to state. The older path-based members return constant flows or do nothing.
 */
package com.jetbrains.toolbox.manager

import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.ApplicationManagerImpl
import com.jetbrains.toolbox.ModelJson
import com.jetbrains.toolbox.SettingsManager
import com.jetbrains.toolbox.SettingsManagerImpl
import com.jetbrains.toolbox.datamodel.ApplicationIdAndChannel
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelProjectEntry
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelProjectEntry.ProjectJson
import com.jetbrains.toolbox.datamodel.OpenItem
import com.jetbrains.toolbox.datamodel.ProjectType
import com.jetbrains.toolbox.datamodel.SelfSettings
import com.jetbrains.toolbox.datamodel.SpaceServiceInstance
import com.jetbrains.toolbox.datamodel.VcsInfo
import java.net.URI
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.tinylog.kotlin.Logger

/**
 * The projects the installed tools opened lately, as each records them in recent-projects.txt of its config folder
 * (its own folder when the user chose one, else [toolConfigHome]/<type>), latest last; then the repositories of the
 * connected organisations of the team-collaboration service, to clone. The settings' flags (favourite, hidden, default
 * opener) are merged in; each project can be opened by the tools that recorded it and by the installed IDE-type tools.
 */
class ProjectsManagerImpl(
    private val applicationManager: ApplicationManager,
    private val settingsManager: SettingsManager,
    private val serviceManager: ServiceManagerImpl,
    private val toolConfigHome: Path = defaultToolConfigHome(),
) : ProjectsManager, CoroutineScope {
    /**
     * A supervisor job keeps one failing collector from cancelling the other two.
     */
    override val coroutineContext = SupervisorJob() + Dispatchers.Default

    /**
     * Empty until the first build completes.
     */
    override val state = MutableStateFlow<List<ApplicationManagerModelProjectEntry>>(emptyList())

    /** A path some tools recorded: the tools, latest first, and when it was last opened. */
    private data class Recorded(val path: String, val tools: List<ApplicationIdAndChannel>, val time: Long)

    /**
     * Empty until the first scan, which runs as soon as the model flow delivers its first value.
     */
    private val recorded = MutableStateFlow<List<Recorded>>(emptyList())
    private val repositories = MutableStateFlow<List<ServiceManagerImpl.Repository>>(emptyList())
    /**
     * A StateFlow, so scan reads the latest model through value instead of collecting it.
     */
    private val model: StateFlow<ModelJson> = applicationManager.state
    private val settings: Flow<SelfSettings> = settingsManager.settings

    init {
        launch {
            // combine waits for a value from each of the four flows before the first build and
            // then rebuilds on any change. build reads git config files, hence the IO dispatcher.
            combine(model, settings, recorded, repositories) { model, settings, recorded, repositories ->
                withContext(Dispatchers.IO) { build(model, settings, recorded, repositories) }
            }.collect { state.value = it }
        }
        // the tools installed or removed change where projects are recorded; the organisations, what they offer
        launch { model.map { installed(it).map { tool -> configDir(tool) } }.distinctUntilChanged().collect { scan() } }
        // Collecting a StateFlow delivers its current value first, so repositories are fetched
        // once at start and again on every change of the organisations.
        launch { serviceManager.spaceService.serviceInstances.collect { repositories.value = serviceManager.repositories() } }
    }

    /**
     * Each assignment feeds the combine, so state may be rebuilt twice: once after the scan and
     * once after the repositories.
     */
    override suspend fun refresh() {
        scan()
        repositories.value = serviceManager.repositories()
    }

    private suspend fun scan() = withContext(Dispatchers.IO) {
        // An insertion-ordered map from each path to every tool and time pair recorded for it
        // across all files.
        val byPath = LinkedHashMap<String, MutableList<Pair<ApplicationIdAndChannel, Long>>>()
        for (tool in installed(model.value)) {
            val file = configDir(tool).resolve("recent-projects.txt")
            val lines = try {
                // A missing file skips the tool; a read failure is logged and skips it as well.
                if (Files.isRegularFile(file)) Files.readAllLines(file).filter { it.isNotBlank() } else continue
            } catch (e: Exception) {
                Logger.warn(e) { file.toString() }
                continue
            }
            val modified = Files.getLastModifiedTime(file).toMillis()
            // Lines run oldest first, so each one gets the file's modification time minus its
            // distance from the last line, in milliseconds. With three lines and time M they get
            // M-2, M-1 and M. This keeps the order within one file and places the file at about
            // its own time against the other files.
            lines.forEachIndexed { index, path ->
                byPath.getOrPut(path) { mutableListOf() } += ApplicationIdAndChannel(tool.feedItem.applicationType, tool.channelId) to
                    modified - (lines.size - 1 - index)
            }
        }
        // Paths that no longer exist are dropped. For each path the pairs are sorted newest first:
        // distinct keeps each tool once, at its newest position, and time is the newest of all. So
        // a path found in two tools' files lists the tool that opened it last first.
        recorded.value = byPath.filterKeys { Files.exists(Paths.get(it)) }.map { (path, tools) ->
            val latest = tools.sortedByDescending { it.second }
            Recorded(path, latest.map { it.first }.distinct(), latest.first().second)
        }
    }

    private fun build(
        model: ModelJson,
        settings: SelfSettings,
        recorded: List<Recorded>,
        repositories: List<ServiceManagerImpl.Repository>,
    ): List<ApplicationManagerModelProjectEntry> {
        val installed = installed(model)
        val ides = installed.filter { it.settingsModel.intellij != null }
        val organisations = serviceManager.spaceService.serviceInstances.value
        fun entry(project: ProjectJson, openers: List<ApplicationManagerModelLocalEntryModel>): ApplicationManagerModelProjectEntry {
            val items = openers.distinct().map(::openItem)
            // The settings' default opener counts only when one of this project's open items has
            // its key. Otherwise the first item wins, and a project with no openers gets null.
            val chosen = settings.projects[project.fullPath]?.defaultOpenItem?.let { key(it.applicationId, it.channelId) }
            return ApplicationManagerModelProjectEntry(
                project.copy(favorite = settings.projects[project.fullPath]?.favorite == true),
                items,
                chosen?.takeIf { key -> items.any { it.key == key } } ?: items.firstOrNull()?.key,
            )
        }
        // The list is sorted newest first, then a stable sort puts favourites first, so recency
        // order holds within the favourites and within the rest.
        val local = recorded.sortedByDescending { it.time }.map { record ->
            val path = Paths.get(record.path)
            // Tools that recorded the path but are no longer installed, or have a progress value,
            // are dropped.
            val recorders = record.tools.mapNotNull { id -> installed.firstOrNull { it.feedItem.applicationType == id.applicationId && it.channelId == id.channelId } }
            val project = ProjectJson((path.fileName ?: path).toString(), record.path, ApplicationManagerImpl.displayPath(path), ProjectType.Local, vcsInfo(path, organisations))
            // Recorders come before the IDE-type tools, so distinct in entry leaves a recorder
            // that is also an IDE at its recorder position.
            entry(project, recorders + ides)
        }.sortedByDescending { it.project.favorite }
        val space = repositories.map { repository ->
            val vcs = VcsInfo(repository.cloneUrl, VcsInfo.RepoProvider(repository.organisation.domain))
            val project = ProjectJson(repository.name, repository.cloneUrl, "${repository.projectName}/${repository.name}", ProjectType.Space, listOf(vcs))
            // Repositories open with the IDE-type tools, or with every installed tool when none of
            // them is IDE-type.
            entry(project, ides.ifEmpty { installed })
        }
        // Hidden flags apply to both kinds and are keyed by fullPath: the folder path for local
        // projects, the clone URL for repositories.
        return (local + space).filter { settings.projects[it.project.fullPath]?.hidden != true }
    }

    /**
     * Entries with a progress value are left out, both from scanning and as openers.
     */
    private fun installed(model: ModelJson) = (model.local + model.auto + model.manual).filter { it.progress == null }

    /** Where a tool keeps its settings and its recent projects. */
    private fun configDir(tool: ApplicationManagerModelLocalEntryModel): Path =
        tool.settingsModel.intellij?.dataLocation?.let { Paths.get(it) } ?: toolConfigHome.resolve(tool.feedItem.applicationType)

    private fun openItem(tool: ApplicationManagerModelLocalEntryModel) = OpenItem(
        key(tool.feedItem.applicationType, tool.channelId),
        tool.feedItem.applicationType,
        tool.channelId,
        tool.feedItem.name,
        tool.feedItem.iconUrl,
    )

    /**
     * The same key form is built for open items and for the settings' default opener, so the two
     * compare equal.
     */
    private fun key(applicationType: String, channelId: String) = "$applicationType/$channelId"

    /**
     * The remotes of the project's git repository (.git/config); a remote of a connected organisation names its domain,
     * another one its host.
     */
    private fun vcsInfo(path: Path, organisations: List<SpaceServiceInstance>): List<VcsInfo> {
        val config = path.resolve(".git").resolve("config")
        if (!Files.isRegularFile(config)) return emptyList()
        // inRemote tells whether the current section is a remote one; every section header resets
        // it.
        var inRemote = false
        val lines = try {
            Files.readAllLines(config)
        } catch (e: Exception) {
            Logger.warn(e) { config.toString() }
            return emptyList()
        }
        return lines.mapNotNull { line ->
            val text = line.trim()
            if (text.startsWith("[")) inRemote = text.startsWith("[remote ")
            if (!inRemote || !text.startsWith("url")) return@mapNotNull null
            val url = text.substringAfter('=').trim()
            // The domain comes from the first organisation whose instance URL prefixes the remote,
            // else from the URI host. Failing that, for the scp form git@host:team/repo.git, it is
            // the text between @ and the first colon, which gives host. When none of these
            // applies, the provider is null.
            val domain = organisations.firstOrNull { url.startsWith(it.instanceUrl + "/") }?.domain
                ?: runCatching { URI(url).host }.getOrNull()
                ?: url.substringAfter('@', "").substringBefore(':').ifEmpty { null }
            VcsInfo(url, domain?.let { VcsInfo.RepoProvider(it) })
        }
    }

    // the members of the older projects list, which nothing in the window calls: a project is named by its path

    override val canAddManually: Flow<Boolean> = flowOf(false)
    /**
     * A path's id is its full string; its name is the last element, or the whole path for a root.
     */
    override val namer = object : ProjectsManager.ProjectNamer {
        override fun getId(path: Path): String = path.toString()
        override fun getName(path: Path): String = path.fileName?.toString() ?: path.toString()
    }
    override val namedPathFlow: Flow<List<Map.Entry<String, Path>>> = flowOf(emptyList())
    override val projectSelectionFormTransitionsFlow: Flow<ProjectsManager.DialogData?> = flowOf(null)
    override val isProjectListEmpty: Flow<Boolean> = flowOf(true)
    override fun projectClicked(projectId: String) {}
    override fun projectClicked(projectId: String, context: ProjectsManager.ClickContext?) {}
    override fun removeProject(projectId: String) {}
    override fun selectExistingProject() {}
    override val filteredProjects: Flow<List<Map.Entry<String, Path>>> = flowOf(emptyList())
    override fun reorder(indices: IntArray) {}
    override val favoriteProjects: StateFlow<Set<String>> = MutableStateFlow(emptySet())
    override fun isFavorite(projectId: String): Boolean = false
    override fun toggleFavorite(projectId: String) {}

    /**
     * The tool config home is the parent of this program's own config folder.
     */
    companion object {
        /** $XDG_CONFIG_HOME, else ~/.config: where the tools keep their settings unless the user chose a folder. */
        fun defaultToolConfigHome(): Path = SettingsManagerImpl.defaultConfigDir().parent
    }
}
