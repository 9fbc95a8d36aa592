/*
 * Builds the tools tab from the model. Local, manual, automatic and remote entries are each
 * filtered by a case-insensitive name match, and every local entry is wrapped in a ToolItem keyed
 * by application type and channel. Keyboard shortcuts then move the selection, reorder the
 * installed tools, launch or update the selected one, and all groups are drawn by ToolsListContent
 * inside a scrollable column. The selection index and key are shared by these shortcut actions,
 * and an uninstall dialog is driven by uninstallingToolState.
 */
package compose.components

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.key.Key

import com.jetbrains.toolbox.ModelJson
import com.jetbrains.toolbox.datamodel.ApplicationIdAndChannel
import com.jetbrains.toolbox.demo.LocalApplicationManager
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalStatisticsManager
import com.jetbrains.toolbox.demo.LocalStorageManager

import components.layout.ScrollableColumn
import compose.components.decorations.RESETTABLE_STATE_TIMEOUT
import compose.components.decorations.rememberResettableState
import compose.navigation.DragDown
import compose.navigation.DragUp
import compose.navigation.UpdateSelectedTool


import kotlinx.coroutines.sync.Mutex

import unnamed.DisposableShortcutSubscription

// number of items PageUp / PageDown move the selection by
private const val SELECTION_PAGE_SIZE = 5

/**
 * The tools tab: installed, detected, link-installed and available tools, filtered by [filter].
 * Both callbacks clear the search field: [clearFilterSearch] once a tool has been launched,
 * [onClearFilter] once an install has been started.
 */
@Composable
fun ToolsList(
    model: ModelJson,
    filter: String,
    scrollState: ScrollState,
    clearFilterSearch: () -> Unit,
    onClearFilter: () -> Unit,
) {
    val applicationManager = LocalApplicationManager.current
    val statisticsManager = LocalStatisticsManager.current
    val storageManager = LocalStorageManager.current
    val i18n = LocalI18n.current
    val scope = rememberCoroutineScope()
    val storage = storageManager.storage.collectAsState()

    // Handed to every shortcut action that reads or changes the selection, so that their
    // coroutines update index and key one after another.
    val selectionMutex = remember { Mutex() }
    // -1 means nothing is selected; getOrNull then finds no entry, so the update shortcut does
    // nothing.
    val selectedIndex = remember { mutableStateOf(-1) }
    val selectedKey = remember { mutableStateOf<ApplicationIdAndChannel?>(null) }
    val uninstallingToolState = remember { mutableStateOf<ToolUninstallInfo?>(null) }
    // while a filter is typed every group is shown, whatever the stored visibility says
    val listIsFiltered = filter.isNotEmpty()
    // Remembered with listIsFiltered as key, so the state is rebuilt only when filtering starts or
    // stops; typing more characters keeps any group the user collapsed meanwhile.
    val enforcedManualToolsVisibility = remember(listIsFiltered) { mutableStateOf<Boolean?>(if (listIsFiltered) true else null) }
    val enforcedAutoToolsVisibility = remember(listIsFiltered) { mutableStateOf<Boolean?>(if (listIsFiltered) true else null) }
    val enforcedAvailableToolsVisibility = remember(listIsFiltered) { mutableStateOf<Boolean?>(if (listIsFiltered) true else null) }

    val onToolLaunching = ToolsListEmptyAction2
    val onToolLaunched = clearFilterSearch
    val onToolInstalling = onClearFilter

    val remoteTypes = model.remote.map { it.feedItem.applicationType }
    // An empty filter matches every name, because contains("") is always true.
    val localEntries = model.local.filter { it.feedItem.name.contains(filter, ignoreCase = true) }
    // Mutable because moving a tool reorders this list in place before the new order is stored.
    val installedTools: MutableList<ToolItem> = localEntries.map { entry ->
        val toolKey = ApplicationIdAndChannel(entry.feedItem.applicationType, entry.channelId)
        // key ties each row's remembered opening state to its tool, so filtering or reordering
        // doesn't pass one tool's flag to another.
        key(toolKey) {
            // Shared by the Enter shortcut and the row's own open action, so both show the same
            // opening state until the timeout resets it.
            val openingState = rememberResettableState(false, timeout = RESETTABLE_STATE_TIMEOUT)
            ToolItem(
                key = toolKey,
                onEnter = LaunchToolAction(onToolLaunching, applicationManager, statisticsManager, entry, openingState, onToolLaunched),
                content = { selected, onUninstalling ->
                    InstalledTool(
                        entry,
                        selected,
                        false,
                        entry.feedItem.applicationType in remoteTypes,
                        openingState.value,
                        true,
                        OpenInstalledToolAction(onToolLaunching, applicationManager, statisticsManager, entry, openingState, onToolLaunched),
                        onUninstalling,
                    )
                },
            )
        }
    }.toMutableList()
    val manuallyInstalledTools = model.manual.filter { it.feedItem.name.contains(filter, ignoreCase = true) }
    val automaticallyInstalledTools = model.auto.filter { it.feedItem.name.contains(filter, ignoreCase = true) }
    // Only remote entries with no installed build count as available.
    val availableTools = model.remote.filter {
        it.installedBuilds.isEmpty() && it.feedItem.name.contains(filter, ignoreCase = true)
    }

    DisposableShortcutSubscription(installedTools.map { it.key }) {
        addShortcut(Key.DirectionDown) {
            // Each action object is built with the current state and invoked at once.
            MoveSelectionToNextAction(scope, selectionMutex, selectedIndex, selectedKey, installedTools)()
        }
        addShortcut(Key.DirectionUp) {
            MoveSelectionToPreviousAction(scope, selectionMutex, selectedIndex, selectedKey, installedTools)()
        }
        addShortcut(Key.PageDown) {
            // PageDown and PageUp move the selection by SELECTION_PAGE_SIZE items.
            MoveSelectionByPageDownAction(installedTools, SELECTION_PAGE_SIZE, scope, selectionMutex, selectedIndex, selectedKey)()
        }
        addShortcut(Key.PageUp) {
            MoveSelectionByPageUpAction(installedTools, SELECTION_PAGE_SIZE, selectedIndex, scope, selectionMutex, selectedKey)()
        }
        addShortcut(Key.MoveHome) {
            MoveSelectionToNegatedIndexAction(scope, selectionMutex, selectedIndex, selectedKey, installedTools)()
        }
        addShortcut(Key.MoveEnd) {
            MoveSelectionToLastAction(installedTools, scope, selectionMutex, selectedIndex, selectedKey)()
        }
        addShortcut(Key.Enter, action = LaunchSelectedToolAction(scope, selectionMutex, installedTools, selectedIndex))
        // listIsFiltered is passed along because moveToolItemTo refuses to reorder while the list
        // is filtered.
        addShortcut(DragUp, action = MoveToolItemUpAction(listIsFiltered, scope, selectionMutex, selectedIndex, applicationManager, selectedKey, installedTools))
        addShortcut(DragDown, action = ToolsListMoveAction(installedTools, listIsFiltered, scope, selectionMutex, selectedIndex, applicationManager, selectedKey))
        addShortcut(UpdateSelectedTool) {
            // The selected index is looked up in localEntries; -1 or an index past the end gives
            // null, and nothing is updated.
            localEntries.getOrNull(selectedIndex.value)?.let { UpdateApplicationAction(applicationManager, it)() }
        }
    }

    ScrollableColumn(Modifier.fillMaxSize(), scrollState = scrollState) {
        ToolsListContent(
            installedTools,
            manuallyInstalledTools,
            automaticallyInstalledTools,
            availableTools,
            i18n,
            enforcedAvailableToolsVisibility,
            storage,
            filter,
            model,
            applicationManager,
            statisticsManager,
            uninstallingToolState,
            selectedIndex,
            enforcedManualToolsVisibility,
            scope,
            storageManager,
            onToolLaunching,
            onToolLaunched,
            enforcedAutoToolsVisibility,
            availableTools,
            false,
            onToolInstalling,
            0,
        )()
    }

    // Confirm and cancel both only reset the state to null.
    UninstallToolDialog(
        uninstallingToolState.value,
        onConfirm = { uninstallingToolState.value = null },
        onCancel = { uninstallingToolState.value = null },
    )
}
