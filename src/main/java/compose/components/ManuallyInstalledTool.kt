/*
 * Renders a tool found on disk as a large item whose click always launches it, with no disabled
 * state as in the installed row. The action slot shows progress, or the update button when an
 * update exists, and then a short menu. The menu's open, close and click handlers go to statistics
 * and action objects; the click action also receives the OS integration and the uninstall
 * callback. The description row shows the entry's displayPath through a Ref holder.
 */
package compose.components

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.demo.LocalApplicationManager
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalOsIntegration
import com.jetbrains.toolbox.demo.LocalStatisticsManager

import compose.components.layout.ItemMenu
import compose.components.layout.ItemTitle
import compose.components.layout.LargeItem
import compose.views.tools.components.InstallProgress

import jewel.DropdownItem
import jewel.ImageFromDataUrl

import kotlin.jvm.internal.Ref

/**
 * A row of the tools list for a tool found on this machine but not installed by the app ("detected"):
 * click launches it ([onLaunch]); its menu shows its folder, updates or uninstalls it.
 */
@Composable
internal fun ManuallyInstalledTool(
    entry: ApplicationManagerModelLocalEntryModel,
    onUninstalling: (ToolUninstallInfo) -> Unit,
    onLaunch: () -> Unit,
) {
    val applicationManager = LocalApplicationManager.current
    val statisticsManager = LocalStatisticsManager.current
    val osIntegration = LocalOsIntegration.current
    val i18n = LocalI18n.current
    val progress = entry.progress
    // The path is boxed in a Ref.ObjectRef, and the holder rather than the string is handed to
    // ManuallyInstalledToolContent. It is rebuilt from entry.displayPath on every recomposition.
    val descriptionText = Ref.ObjectRef<String>().apply { element = entry.displayPath }
    LargeItem(
        title = { ItemTitle(entry.settings?.customName ?: entry.feedItem.name, entry.feedItem.version) },
        onClick = onLaunch,
        icon = { size -> ImageFromDataUrl(entry.feedItem.iconUrl, entry.feedItem.name, Modifier.size(size)) },
        action = {
            if (progress != null) {
                // While any operation is in progress, the bar replaces the update button.
                InstallProgress(progress)
            } else if (entry.defaultUpdate != null) {
                // The button gets the application manager and the entry directly, without a
                // separate update action object like the installed row uses.
                ManuallyInstalledToolButton(i18n, applicationManager, entry)()
            }
            ItemMenu(
                entry.feedItem.name,
                items = buildList<DropdownItem<Int>> {
                    // The first entry, value 0, is always present and always enabled.
                    add(DropdownItem("", 0))
                    // The value-2 entry exists only when an update is present, and it is enabled
                    // only while nothing is in progress.
                    if (entry.defaultUpdate != null) add(DropdownItem("", 2, progress == null))
                    add(DropdownItem.Delimiter)
                    // The value-3 entry draws custom content from ManuallyInstalledToolError,
                    // which receives the item scope as this.
                    add(DropdownItem(3, customContent = { ManuallyInstalledToolError(i18n)(this) }))
                },
                onClose = { ManuallyInstalledToolStatistics(statisticsManager)() },
                onOpen = ManuallyInstalledToolOpenLogger(statisticsManager),
                onItemClick = ManuallyInstalledToolAction(applicationManager, onUninstalling, entry, statisticsManager, osIntegration),
            )
        },
        description = { Row { ManuallyInstalledToolContent(i18n, descriptionText)(this) } },
    )
}
