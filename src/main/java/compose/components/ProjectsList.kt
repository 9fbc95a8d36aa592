/*
 * Builds the projects tab as a keyboard-navigable lazy list. ProjectsList filters entries by name
 * or path, splits them into local and organisation projects, and flattens them into ListItems. The
 * list runs an optional local header first, then one header per organisation domain, each followed
 * by its projects when expanded. Expansion flags live in a remembered per-domain map seeded from
 * storage. Keyboard shortcuts move the selection through shared index, key and mutex state, and
 * Enter opens local projects via openProject. ProjectItem, CloneMenu and ProjectMenu draw a row
 * and its menus.
 */
@file:OptIn(androidx.compose.foundation.ExperimentalFoundationApi::class)

package compose.components

import androidx.compose.foundation.TooltipArea
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.platform.LocalDensity
import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.datamodel.ApplicationIdAndChannel
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelProjectEntry
import com.jetbrains.toolbox.datamodel.OpenItem
import com.jetbrains.toolbox.datamodel.ProjectType
import com.jetbrains.toolbox.datamodel.VcsInfo
import com.jetbrains.toolbox.demo.LocalApplicationManager
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalServiceManager
import com.jetbrains.toolbox.demo.LocalSettingsManager
import com.jetbrains.toolbox.demo.LocalStatisticsManager
import com.jetbrains.toolbox.demo.LocalStorageManager
import com.jetbrains.toolbox.fus.Fus
import com.jetbrains.toolbox.fus.FusEnums
import com.jetbrains.toolbox.manager.StatisticsManager
import com.jetbrains.toolbox.manager.space
import compose.components.decorations.RESETTABLE_STATE_TIMEOUT
import compose.components.decorations.rememberResettableState
import compose.components.layout.ClickableItem
import compose.components.layout.ItemMenu
import compose.components.layout.ItemSize
import compose.navigation.ProjectAddToFavorites
import compose.navigation.ProjectHide
import jewel.DropdownItem
import jewel.ImageFromDataUrl
import jewel.unit
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import unnamed.APP_HORIZONTAL_PADDING
import unnamed.DisposableShortcutSubscription
import unnamed.SECONDARY_TEXT_COLOR

/**
 * The projects tab: the projects on this machine, then one group per organisation of the
 * team-collaboration service, filtered by [filter]. [browseSpaceProjects] names an organisation
 * whose group is opened and scrolled to; [onBrowseSpaceProjectsShown] is called once that is done.
 * [clearFilterSearch] clears the search field once a project has been opened.
 */
@Composable
fun ProjectsList(
    projects: List<ApplicationManagerModelProjectEntry>,
    filter: String,
    listState: LazyListState,
    browseSpaceProjects: String?,
    onBrowseSpaceProjectsShown: () -> Unit,
    clearFilterSearch: () -> Unit,
) {
    val applicationManager = LocalApplicationManager.current
    val settingsManager = LocalSettingsManager.current
    val statisticsManager = LocalStatisticsManager.current
    val storageManager = LocalStorageManager.current
    val i18n = LocalI18n.current
    val scope = rememberCoroutineScope()
    val density = LocalDensity.current
    val storage = storageManager.storage.collectAsState()
    val spaceInstances by LocalServiceManager.current.space.serviceInstances.collectAsState()
    val spaceInstanceDomains = spaceInstances.map { it.domain }

    // The mutex serializes the selection moves launched by the shortcuts. An index of -1 starts
    // the list unselected, so the first Down computes 0 and lands on the first non-header from
    // there.
    val mutex = remember { Mutex() }
    val currentIndex = remember { mutableStateOf(-1) }
    val currentKey = remember { mutableStateOf("") }
    val contentPadding = PaddingValues(vertical = 1.unit)
    // A plain map remembered across recompositions holds one MutableState per domain. Each group's
    // flag therefore survives while the items list is rebuilt, and the local group uses the key
    // passed by expandedState("").
    val expandedStates = remember { HashMap<String, MutableState<Boolean>>() }
    // A domain missing from the stored displayProjectLists starts expanded. Storage is read only
    // when a domain is first seen, and later changes go through the toggle actions.
    fun expandedState(domain: String) =
        expandedStates.getOrPut(domain) { mutableStateOf(storage.value.displayProjectLists[domain] ?: true) }

    // This no-op is the launching callback for both keyboard and click opens.
    val onProjectLaunching = ProjectsListNoOp
    // The filter is a case-insensitive substring match on name or display path, so an empty filter
    // keeps every project.
    val filtered = projects.filter {
        it.project.name.contains(filter, ignoreCase = true) || it.project.displayPath.contains(filter, ignoreCase = true)
    }
    val localProjects = filtered.filter { it.project.type != ProjectType.Space }
    // Organisation projects are sorted by the two comparators in turn and grouped by the domain of
    // their first VCS entry. groupBy keeps first-seen order, so the groups follow the sort.
    val spaceProjects = filtered.filter { it.project.type == ProjectType.Space }
        .sortedWith(compareBy(SortSpaceByNameLambda, SortSpaceByPathLambda))
        .groupBy { VcsSpaceDomain(it.project.vcsInfo.firstOrNull()).orEmpty() }

    // The list is rebuilt on every composition, and its positions feed both the lazy list and the
    // keyboard shortcuts.
    val items = mutableListOf<ListItem>()
    // Each project adds one ListItem keyed by its full path. Enter opens only non-organisation
    // projects; organisation rows offer cloning from their menu instead.
    fun addProject(entry: ApplicationManagerModelProjectEntry, spaceProject: Boolean) {
        items += ListItem(entry.project.fullPath, onEnter = {
            if (!spaceProject) {
                openProject(onProjectLaunching, statisticsManager, applicationManager, clearFilterSearch, entry, FusEnums.UIGenerator.KEYBOARD)
            }
        }) { selected ->
            key(entry.project.fullPath) {
                // Wrapped in key(fullPath), so the opening flag stays with its project when rows
                // shift position. It is built with RESETTABLE_STATE_TIMEOUT.
                val openingState = rememberResettableState(false, timeout = RESETTABLE_STATE_TIMEOUT)
                // the title pieces are called, not handed on as function values (their classes lack the bridge for that)
                val title: @Composable (String) -> Unit = if (spaceProject) {
                    { name -> SpaceProjectTitle(entry, spaceInstanceDomains, i18n)(name) }
                } else {
                    { name -> ProjectsListItemTitleLambda(entry, spaceInstanceDomains, i18n)(name) }
                }
                // The opening flag is shown as a loader in the row, and the same state is handed
                // to ProjectLaunchAction, which can set it.
                ProjectItem(
                    entry,
                    selected,
                    openingState.value,
                    title,
                    ProjectLaunchAction(entry, openingState, onProjectLaunching, statisticsManager, applicationManager, clearFilterSearch),
                    spaceProject,
                )
            }
        }
    }
    // The local group gets a header only when organisation groups exist. Otherwise local projects
    // are listed flat, with no header to collapse them.
    if (spaceProjects.isNotEmpty()) {
        val localExpanded = expandedState("")
        // Captured before appending, so it is the header's own position in items, which the toggle
        // action receives.
        val headerIndex = items.size
        items += ListItem("", isHeader = true) {
            ProjectsGroupHeader(localExpanded.value, ProjectsListToggleLambda(scope, localExpanded, storageManager, listState, headerIndex, storage)) {}
        }
        // A collapsed group keeps its header but adds no rows, which shifts the positions of all
        // later headers.
        if (localExpanded.value) localProjects.forEach { addProject(it, false) }
    } else {
        localProjects.forEach { addProject(it, false) }
    }
    spaceProjects.forEach { (domain, entries) ->
        val expanded = expandedState(domain)
        // For example, a local header with two projects under it puts the first organisation
        // header at index 3.
        val headerIndex = items.size
        items += ListItem(domain, isHeader = true) {
            Column {
                ProjectsGroupHeader(
                    expanded.value,
                    ToggleProjectListExpandedAction(scope, expanded, domain, storageManager, listState, headerIndex, storage),
                ) {
                    // Shows the connected instance's name for this domain, or the raw domain when
                    // no instance matches.
                    OrganizationTitle(spaceInstances.firstOrNull { it.domain == domain }?.name ?: domain, i18n)
                }
                // OrganizationInfo(spaceInstances, domain, i18n, osIntegrationManager) belongs here, but its string
                // table (one of the non-empty encoded literals) fails to unpack when its file loads
            }
        }
        if (expanded.value) entries.forEach { addProject(it, true) }
    }

    // an organisation asked for from the services tab is opened and scrolled to
    LaunchedEffect(browseSpaceProjects) {
        // Null means nothing was requested. The effect reruns only when the requested domain
        // changes.
        val domain = browseSpaceProjects ?: return@LaunchedEffect
        val expanded = expandedState(domain)
        expanded.value = true
        // The header position comes from the items of the composition that launched the effect. If
        // that domain has no header there, index 0 is used.
        expandProjectList(domain, storageManager, listState, items.indexOfFirst { it.isHeader && it.key == domain }.coerceAtLeast(0), storage, expanded)
        // Reported only after expandProjectList returns.
        onBrowseSpaceProjectsShown()
    }

    // As a lambda, it reads the current key when a shortcut fires, not at composition time. It
    // yields null when the key matches no filtered project, as happens for a header.
    val selectedEntry = { filtered.firstOrNull { it.project.fullPath == currentKey.value } }
    // The subscription's key pairs the filtered entries with the item keys, and the actions inside
    // capture this composition's items list.
    DisposableShortcutSubscription(filtered to items.map { it.key }) {
        addShortcut(Key.DirectionDown, action = MoveDownOneAction(items, contentPadding, density, scope, mutex, listState, currentIndex, currentKey))
        addShortcut(Key.DirectionUp, action = MoveUpOneAction(items, contentPadding, density, scope, mutex, listState, currentIndex, currentKey))
        addShortcut(Key.PageDown, action = PageDownAction(items, listState, contentPadding, density, scope, mutex, currentIndex, currentKey))
        addShortcut(Key.PageUp, action = PageUpAction(listState, items, currentIndex, contentPadding, density, scope, mutex, currentKey))
        addShortcut(Key.MoveHome, action = MoveToTopHeaderAction(items, currentIndex, contentPadding, density, scope, mutex, listState, currentKey))
        addShortcut(Key.MoveEnd, action = MoveToEndAction(items, contentPadding, density, scope, mutex, listState, currentIndex, currentKey))
        addShortcut(Key.Enter, action = EnterItemAction(scope, mutex, items, currentIndex))
        (ProjectAddToFavorites.aliases + ProjectAddToFavorites).forEach { hotkey -> addShortcut(hotkey) { selectedEntry()?.let { AddToFavoritesAction(settingsManager, it)() } } }
        // Hiding applies to the selected project and does nothing when no project is selected.
        addShortcut(ProjectHide) { selectedEntry()?.let { HideProjectAction(settingsManager, it)() } }
    }

    LazyColumn(Modifier.fillMaxSize(), listState, contentPadding) {
        // Headers get a # prefix in their lazy key, so a domain header cannot clash with a project
        // whose full path equals that domain.
        itemsIndexed(items, key = { _, item -> (if (item.isHeader) "#" else "") + item.key }) { index, item ->
            if (item.isHeader) KeyboardItemContent(item)(this) else KeyboardItemSelected(item, index, currentIndex)(this)
        }
    }
}

/** One project: the title, the path, the default opener's icon, the favourite star and the menu. */
@Composable
private fun ProjectItem(
    entry: ApplicationManagerModelProjectEntry,
    selected: Boolean,
    opening: Boolean,
    title: @Composable (String) -> Unit,
    onClick: () -> Unit,
    spaceProject: Boolean,
) {
    val settingsManager = LocalSettingsManager.current
    val applicationManager = LocalApplicationManager.current
    // The default opener is the item whose key equals defaultOpenItemKey, else the first one; with
    // no open items the row has no icon.
    val defaultItem = entry.openItems.firstOrNull { it.key == entry.defaultOpenItemKey } ?: entry.openItems.firstOrNull()
    ClickableItem(
        ItemSize.M,
        title = { title(entry.project.name) },
        modifier = Modifier.padding(horizontal = APP_HORIZONTAL_PADDING),
        onClick = if (spaceProject) null else onClick,
        selected = selected,
        icon = if (defaultItem == null) null else { size -> ImageFromDataUrl(defaultItem.iconUrl, defaultItem.title, Modifier.size(size)) },
        action = {
            if (opening) Loader()
            if (spaceProject) {
                // Organisation projects show the clone menu instead of the star and project menu,
                // and their row takes no click.
                CloneMenu(entry, applicationManager)
            } else {
                // The tooltip content also depends on whether the row is selected.
                TooltipArea({ FavoriteHintTooltip(selected, entry.project.name)() }) {
                    FavoriteIconButton(entry, entry.project.name, AddToFavoritesAction(settingsManager, entry))()
                }
                ProjectMenuContent(entry)()
            }
        },
        description = {
            Text(entry.project.displayPath, color = SECONDARY_TEXT_COLOR.current(), style = MaterialTheme.typography.body2)
        },
    )
}

/** The menu of a project of an organisation: the installed tools that can clone it. */
@Composable
private fun CloneMenu(entry: ApplicationManagerModelProjectEntry, applicationManager: ApplicationManager) {
    // Each open item becomes a cloning target identified by application type and channel, and a
    // missing icon URL becomes an empty string.
    val tools = entry.openItems.map {
        ToolEntryForCloning(ApplicationIdAndChannel(it.applicationType, it.channelId), it.title, it.iconUrl.orEmpty())
    }
    ItemMenu(
        entry.project.name,
        tools.map { tool ->
            DropdownItem(tool) {
                // Each menu row draws the tool's icon at three units with the name padded after
                // it.
                ImageFromDataUrl(tool.icon, tool.name, Modifier.size(3.unit))
                Text(tool.name, Modifier.padding(start = 1.unit))
            }
        },
        onItemClick = { tool -> applicationManager.launch { cloneProject(entry.project, applicationManager, tool) } },
    )
}

/** The menu of a project: its openers (the default one checked) and hiding. Items are told apart by their object. */
@Composable
internal fun ProjectMenu(entry: ApplicationManagerModelProjectEntry) {
    val settingsManager = LocalSettingsManager.current
    val i18n = LocalI18n.current
    // The same hideAction object is both the item value and the when branch, so a click matches it
    // by equality.
    val hideAction = HideProjectAction(settingsManager, entry)
    ItemMenu<Any>(
        entry.project.name,
        entry.openItems.map { item -> DropdownItem<Any>(item) { OpenItemRow(false, item, entry)(this) } } +
            listOf(DropdownItem.Delimiter, DropdownItem<Any>(hideAction) { HideDropdownItem(i18n)(this) }),
        onItemClick = { item ->
            when (item) {
                is OpenItem -> ProjectMenuItemClick(settingsManager, entry)(item.key)
                // Open items are matched by type first, so only the hide object reaches this
                // branch.
                hideAction -> hideAction()
            }
        },
    )
}

/** The header of a group of projects; a click opens or closes the group. */
@Composable
private fun ProjectsGroupHeader(expanded: Boolean, onClick: () -> Unit, title: @Composable () -> Unit) {
    ColumnHeader(
        modifier = Modifier.padding(horizontal = APP_HORIZONTAL_PADDING),
        clickable = true,
        expanded = expanded,
        onClick = onClick,
        titleContent = title,
    )
}

/** Logs the opening and starts the project's default opener (else its first one) with the project's path. */
internal fun openProject(
    onProjectLaunching: () -> Unit,
    statisticsManager: StatisticsManager,
    applicationManager: ApplicationManager,
    onProjectLaunched: () -> Unit,
    entry: ApplicationManagerModelProjectEntry,
    generator: FusEnums.UIGenerator,
) {
    // Uses the same default-opener rule as ProjectItem's icon. A project without open items
    // returns before anything is logged or called.
    val item = entry.openItems.firstOrNull { it.key == entry.defaultOpenItemKey } ?: entry.openItems.firstOrNull() ?: return
    // This callback runs before the start, whether or not the start succeeds.
    onProjectLaunching()
    statisticsManager.logger.log(Fus.Counters.UI.projects, FusEnums.UIAction.LAUNCH, generator)
    // The start runs through the application manager's launch, and onProjectLaunched
    // (clearFilterSearch, from the list) runs only if startApplication returns true.
    applicationManager.launch {
        if (applicationManager.startApplication(item.applicationType, item.channelId, listOf(entry.project.fullPath))) onProjectLaunched()
    }
}

/** Whether one of [entries] was cloned from a connected organisation, whose domains are [spaceInstanceDomains]. */
internal fun isClonedFromSpace(
    entries: List<ApplicationManagerModelProjectEntry>,
    spaceInstanceDomains: List<String?>,
    domainOf: (VcsInfo?) -> String?,
): Boolean = entries.any { entry -> entry.project.vcsInfo.any { domainOf(it)?.let { domain -> domain in spaceInstanceDomains } == true } }

/** Onboarding hint beside the projects tab's title; its text is not in the code. */
@Composable
fun ProjectsDetectedCallout() {
}
