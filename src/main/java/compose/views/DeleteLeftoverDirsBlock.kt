/*
 * Wraps the removal of a fixed list of leftover directories as a suspend function value that a
 * coroutine launcher can run; the scope argument is unused.
 */
package compose.views

import com.jetbrains.toolbox.ApplicationDiskUsage
import com.jetbrains.toolbox.datamodel.LeftoverIDEDirectoryInfo
import kotlinx.coroutines.CoroutineScope

class DeleteLeftoverDirsBlock(
    private val diskUsageManager: ApplicationDiskUsage,
    private val leftoverIDEDirectoryInfos: List<LeftoverIDEDirectoryInfo>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        diskUsageManager.removeLeftoverIDEDirs(leftoverIDEDirectoryInfos)
    }
}
