/*
 * Builds the installed-tool row and a standalone overflow menu from a local entry model.
 * InstalledTool picks the description: a loader while opening, a what's-new link when an update
 * exists, otherwise none. In the action slot it shows install progress if any, else an update
 * button with a tooltip if an update exists, and then the menu from InstalledToolMenuRerun.
 * InstalledToolMenu assembles integer-valued dropdown items from the entry's state. It passes the
 * clicked value to InstalledToolMenuAction, together with the managers, navigator, entry and
 * uninstall callback.
 */
package compose.components

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.TooltipArea
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.demo.LocalApplicationManager
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalStatisticsManager
import com.jetbrains.toolbox.fus.FusEnums

import compose.components.layout.ItemMenu
import compose.components.layout.ItemTitle
import compose.components.layout.LargeItem
import compose.views.tools.components.InstallProgress

import jewel.DropdownItem
import jewel.ImageFromDataUrl


import navigation.LocalNavigator

/**
 * A row of the tools list for an installed tool: click launches it ([onLaunch]), the button updates it,
 * the menu holds the other jobs. While [opening] a launch was just requested.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
internal fun InstalledTool(
    entry: ApplicationManagerModelLocalEntryModel,
    selected: Boolean,
    isDisabled: Boolean,
    available: Boolean,
    opening: Boolean,
    suppressOnboarding: Boolean,
    onLaunch: () -> Unit,
    onUninstalling: (ToolUninstallInfo) -> Unit,
) {
    val applicationManager = LocalApplicationManager.current
    val i18n = LocalI18n.current
    val progress = entry.progress
    // Opening wins over an available update, so while a launch is pending the description shows
    // only the loader. With neither condition the row gets no description slot at all.
    val description: (@Composable ColumnScope.() -> Unit)? = when {
        opening -> { { Loader() } }
        entry.defaultUpdate != null -> { { WhatsNewInToolLink(entry, FusEnums.UISource.TOOL_TAB) } }
        else -> null
    }
    LargeItem(
        title = { ItemTitle(entry.settings?.customName ?: entry.feedItem.name, entry.feedItem.version) },
        onClick = if (isDisabled) null else onLaunch,
        selected = selected,
        icon = { size -> ImageFromDataUrl(entry.feedItem.iconUrl, entry.feedItem.name, Modifier.size(size)) },
        action = {
            if (progress != null) {
                // Progress takes precedence, so while an operation runs the update button is not
                // shown.
                InstallProgress(progress)
            } else if (entry.defaultUpdate != null) {
                // The version is read again when the tooltip renders, falling back to an empty
                // string if no update is present by then.
                TooltipArea(tooltip = { InstalledToolTooltipContent(selected, entry.defaultUpdate?.version ?: "")() }) {
                    // The button receives an UpdateApplicationAction built from the application
                    // manager and this entry.
                    UpdateToolButton(i18n, UpdateApplicationAction(applicationManager, entry))()
                }
            }
            InstalledToolMenuRerun(entry, available, suppressOnboarding, onUninstalling)()
        },
        description = description,
    )
}

/** The ⋮ menu of an installed tool; an item's value is its index in [InstalledToolMenuAction]'s dispatch. */
@Composable
internal fun InstalledToolMenu(
    entry: ApplicationManagerModelLocalEntryModel,
    available: Boolean,
    suppressOnboarding: Boolean,
    onUninstalling: (ToolUninstallInfo) -> Unit,
) {
    val applicationManager = LocalApplicationManager.current
    val statisticsManager = LocalStatisticsManager.current
    val navigator = LocalNavigator.current
    val i18n = LocalI18n.current
    // Idle means the entry has no progress. It is passed as the third argument of the entries that
    // should depend on that; the first, what's-new and availability entries never receive it.
    val idle = entry.progress == null
    val hasUpdate = entry.defaultUpdate != null
    // Which entries appear depends on state. With no what's-new, not available and no update, only
    // values 1, 2, 3 and 0 remain, then the delimiter and value 9, plus 5 when custom items exist.
    val items = buildList<DropdownItem<Int>> {
        add(DropdownItem("", 1))
        if (entry.feedItem.whatsNew != null) add(DropdownItem("", 4))
        if (available) add(DropdownItem("", 6))
        // Both update-related entries hang on the same hasUpdate check, so they appear or vanish
        // together.
        if (hasUpdate) add(DropdownItem("", 7, idle))
        if (hasUpdate) add(DropdownItem("", 8, idle))
        add(DropdownItem("", 2, idle))
        add(DropdownItem("", 3, idle))
        add(DropdownItem("", 0, idle))
        if (entry.customItems.isNotEmpty()) add(DropdownItem("", 5, idle))
        add(DropdownItem.Delimiter)
        // The last entry, value 9, draws its own content through InstalledToolMenuContent instead
        // of a label.
        add(DropdownItem(9, customContent = { with(InstalledToolMenuContent(i18n)) { Content() } }))
    }
    // The anchor's argument is passed straight to InstalledToolMenuAnchor, which is built with
    // suppressOnboarding.
    ItemMenu(
        entry.feedItem.name,
        items = items,
        onItemClick = InstalledToolMenuAction(applicationManager, statisticsManager, navigator, entry, onUninstalling),
        anchorContent = { InstalledToolMenuAnchor(suppressOnboarding)(it) },
    )
}
