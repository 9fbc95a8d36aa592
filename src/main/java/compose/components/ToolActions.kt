package compose.components

import androidx.compose.runtime.Composable

import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.datamodel.ToolOpenItem
import com.jetbrains.toolbox.fus.Fus
import com.jetbrains.toolbox.fus.FusEnums
import com.jetbrains.toolbox.manager.StatisticsManager

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Jobs of the tools list that the rows and menus start.

/** Onboarding hint next to the menu of the first installed IDE; its text is not in the code. */
@Composable
internal fun FirstIDEInstalledCallout() {
}

/** Logs the launch and starts [entry] (with the extra arguments of [commandLineBuilder]), then calls [onLaunched] once started. */
internal fun openTool(
    applicationManager: ApplicationManager,
    statisticsManager: StatisticsManager,
    entry: ApplicationManagerModelLocalEntryModel,
    uiGenerator: FusEnums.UIGenerator,
    toolType: FusEnums.ToolType,
    commandLineBuilder: ToolOpenItem? = null,
    onLaunched: () -> Unit,
) {
    // Logged before starting, so a launch that fails is still counted.
    statisticsManager.logger.logVararg(Fus.Counters.UI.tools, ToolsListOpenToolAction(uiGenerator, toolType))
    applicationManager.launch {
        // A null builder means no extra arguments. onLaunched runs only when startApplication
        // reports success.
        if (applicationManager.startApplication(entry.feedItem.applicationType, entry.channelId, commandLineBuilder?.arguments.orEmpty())) onLaunched()
    }
}

/**
 * Returns the job without running it; the caller chooses where to launch it.
 */
internal fun updateAction(applicationManager: ApplicationManager, entry: ApplicationManagerModelLocalEntryModel): suspend CoroutineScope.() -> Unit =
    { applicationManager.updateTool(entry) }

internal fun rollbackAction(applicationManager: ApplicationManager, entry: ApplicationManagerModelLocalEntryModel): suspend CoroutineScope.() -> Unit =
    { applicationManager.rollbackTool(entry) }

internal fun skipUpdateAction(applicationManager: ApplicationManager, entry: ApplicationManagerModelLocalEntryModel): suspend CoroutineScope.() -> Unit =
    { applicationManager.skipDefaultUpdate(entry) }
