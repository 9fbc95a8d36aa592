/*
 * Click handler that marks a project as opening and hands the launch to openProject, tagged as
 * mouse-initiated for usage statistics.
 */
package compose.components

import androidx.compose.runtime.MutableState
import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelProjectEntry
import com.jetbrains.toolbox.fus.FusEnums
import com.jetbrains.toolbox.manager.StatisticsManager

class ProjectLaunchAction(
    private val project: ApplicationManagerModelProjectEntry,
    private val openingState: MutableState<Boolean>,
    private val onProjectLaunching: () -> Unit,
    private val statisticsManager: StatisticsManager,
    private val applicationManager: ApplicationManager,
    private val onProjectLaunched: () -> Unit,
) : () -> Unit {
  override fun invoke() {
    // This is set before the launch, so observers of openingState see it while openProject runs.
    openingState.value = true
    openProject(
        onProjectLaunching,
        statisticsManager,
        applicationManager,
        onProjectLaunched,
        project,
        FusEnums.UIGenerator.MOUSE,
    )
  }
}
