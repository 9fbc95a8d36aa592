/*
 * Logs an open of the installed-tools popup to the same counter as PopupCloseStatistics, also
 * usable as a plain () -> Unit callback.
 */
package compose.components

import com.jetbrains.toolbox.fus.Fus
import com.jetbrains.toolbox.fus.FusEnums.UIAction
import com.jetbrains.toolbox.fus.FusEnums.UIGenerator
import com.jetbrains.toolbox.manager.StatisticsManager

internal class PopupOpenStatistics(private val statisticsManager: StatisticsManager) : () -> Unit {

    override fun invoke() {
        // Only the action differs from the close event; generator and manuallyInstalled carry the
        // same fixed values.
        statisticsManager.logger.logVararg(Fus.Counters.UI.installedToolsPopup) {
            generator = UIGenerator.MOUSE
            manuallyInstalled = false
            action = UIAction.OPEN
        }
    }
}
