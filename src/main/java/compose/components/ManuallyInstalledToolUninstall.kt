/*
 * Packs the entry's feed item name, application type and channel id into a ToolUninstallInfo and
 * passes it to the onUninstalling callback on each invocation.
 */
package compose.components

import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel

internal class ManuallyInstalledToolUninstall(
    private val onUninstalling: (ToolUninstallInfo) -> Unit,
    private val entry: ApplicationManagerModelLocalEntryModel
) {
    operator fun invoke() {
        onUninstalling(
          ToolUninstallInfo(
            entry.feedItem.name,
            entry.feedItem.applicationType,
            entry.channelId))
    }
}
