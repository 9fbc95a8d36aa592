/*
 * Records one usage-statistics counter for the installed-tools popup, passing along the function
 * that fills in the event's fields.
 */
package compose.components

import com.jetbrains.toolbox.fus.Fus
import com.jetbrains.toolbox.manager.StatisticsManager

internal class ManuallyInstalledToolStatistics(private val statisticsManager: StatisticsManager) {
    operator fun invoke() {
        statisticsManager.logger.logVararg(
            Fus.Counters.UI.installedToolsPopup,
            ManuallyInstalledToolStatisticsEvent
        )
    }
}
