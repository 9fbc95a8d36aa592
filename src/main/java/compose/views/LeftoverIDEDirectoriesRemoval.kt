/*
 * Suspending helper that passes the whole list to the disk-usage manager for removal in a single
 * call.
 */
package compose.views

import com.jetbrains.toolbox.ApplicationDiskUsage
import com.jetbrains.toolbox.datamodel.LeftoverIDEDirectoryInfo

internal suspend inline fun removeLeftoverDirectories(
    diskUsageManager: ApplicationDiskUsage,
    infos: List<LeftoverIDEDirectoryInfo>
) {
    diskUsageManager.removeLeftoverIDEDirs(infos)
}
