/*
 * Records a mouse-triggered log action in the self-settings usage counter, then has the OS
 * integration open the log file in a coroutine so the caller does not wait for it.
 */
package compose.views.settings.components

import com.jetbrains.toolbox.OSIntegrationManager
import com.jetbrains.toolbox.fus.Fus
import com.jetbrains.toolbox.fus.FusEnums
import com.jetbrains.toolbox.fus.FusFieldDescriptions
import com.jetbrains.toolbox.manager.StatisticsManager
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

internal class AppCardSelfSettingsAction(
    private val statisticsManager: StatisticsManager,
    private val osIntegration: OSIntegrationManager,
) : Function0<Unit> {
    override fun invoke() {
        // The usage event is logged before the coroutine starts, so it is counted whether or not
        // the file actually opens.
        statisticsManager.logger.logVararg(Fus.Counters.UI.selfSettings) { log: FusFieldDescriptions.UISettings ->
            log.action = FusEnums.UIAction.LOG
            log.generator = FusEnums.UIGenerator.MOUSE
        }

        GlobalScope.launch {
            osIntegration.openLogFile()
        }
    }
}
