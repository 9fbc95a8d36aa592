package compose.views

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import com.jetbrains.toolbox.datamodel.DirectoryInfo
import com.jetbrains.toolbox.datamodel.LeftoverIDEDirectoryInfo.Companion.Application
import com.jetbrains.toolbox.demo.LocalDiskUsage
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalOsIntegration
import com.jetbrains.toolbox.demo.LocalStatisticsManager
import components.layout.View
import java.time.Instant

/**
 * The screen that lists the directories left behind by tool versions that are no longer installed,
 * grouped by tool version, with a delete action per version and one for all of them.
 */
@Composable
fun LeftoverIDEDirectories() {
    val i18n = LocalI18n.current
    val statisticsManager = LocalStatisticsManager.current
    val diskUsageManager = LocalDiskUsage.current
    val osIntegrationManager = LocalOsIntegration.current
    val localScope = rememberCoroutineScope()

    val diskUsage = diskUsageManager.getDiskUsage().collectAsState()
    // Each leftover pairs a directory's info with its size. Only the infos are listed.
    val leftovers = diskUsage.value.leftoverIDEDirectoryInfo
    val leftoverIDEDirectoryInfos = leftovers.map { it.first }

    // One entry per tool version: its directories, and their combined size and last change
    val groupedDirectoryInfos = leftoverIDEDirectoryInfos.groupBy { it.application }
    // Recomputed only when leftovers change. lastModified reads the file system for each
    // directory. groupBy never yields an empty group, so maxOf has a value. Sizes 100 and 250 add
    // up to 350, and the later of the two changes is kept.
    val combinedInfos: Map<Application, DirectoryInfo> = remember(leftovers) {
        leftovers.groupBy { it.first.application }.mapValues { (_, entries) ->
            DirectoryInfo(
                size = entries.sumOf { it.second },
                lastModified = entries.maxOf { Instant.ofEpochMilli(it.first.directory.lastModified()) },
            )
        }
    }
    // The most recently changed tool version first
    val applications = combinedInfos.entries
        .sortedWith(LeftoverIDEDirectoriesSortedByComparator().reversed())
        .map { it.key }

    val confirmDeleteAllState = remember { mutableStateOf(false) }
    val confirmDeleteState = remember { mutableStateOf<Application?>(null) }
    val noDirectories = leftoverIDEDirectoryInfos.isEmpty()
    // Reset whenever noDirectories flips, so the footer follows the list emptying or filling. The
    // content can also set it in between.
    val noDirectoriesVisibleState = remember(noDirectories) { mutableStateOf(noDirectories) }
    // Set by the footer's animation callback when the animation ends.
    val footerAnimationResultState = remember { mutableStateOf(false) }

    View(
        footerVisible = !noDirectoriesVisibleState.value,
        footerContent = { LeftoverIDEDirectoriesContent(i18n, confirmDeleteAllState) },
        onFooterAnimationEnd = LeftoverIDEDirectoriesFooterAnimationCallback(footerAnimationResultState),
    ) {
        // The content object is rebuilt on each composition with the current values.
        LeftoverIDEDirectoriesLambda(
            i18n = i18n,
            confirmDeleteAllState = confirmDeleteAllState,
            noDirectoriesVisibleState = noDirectoriesVisibleState,
            confirmDeleteState = confirmDeleteState,
            groupedDirectoryInfos = groupedDirectoryInfos,
            statisticsManager = statisticsManager,
            diskUsageManager = diskUsageManager,
            leftoverIDEDirectoryInfos = leftoverIDEDirectoryInfos,
            applications = applications,
            combinedInfos = combinedInfos,
            osIntegrationManager = osIntegrationManager,
            localScope = localScope,
        ).Content()
    }
}

// The text of the empty list was hidden like the other labels, so nothing is left to show.
@Composable
internal fun NoDirectoriesMessage() = Unit
