/*
 * Logs a usage event recording that the installed-tools popup was opened by mouse for a manually
 * installed tool.
 */
package compose.components

import com.jetbrains.toolbox.fus.Fus
import com.jetbrains.toolbox.fus.FusEnums
import com.jetbrains.toolbox.manager.StatisticsManager

internal class ManuallyInstalledToolOpenLogger(
    private val statisticsManager: StatisticsManager,
) : () -> Unit {

    override fun invoke() {
        statisticsManager.logger.logVararg(Fus.Counters.UI.installedToolsPopup) { event ->
            event.generator = FusEnums.UIGenerator.MOUSE
            event.manuallyInstalled = true
            event.action = FusEnums.UIAction.OPEN
        }
    }
}
