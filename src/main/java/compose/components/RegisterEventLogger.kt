/*
 * Logs one registration entry to the servicesActions UI counter, handing logVararg a
 * RegisterEventFiller built from the given generator to fill the record.
 */
package compose.components

import com.jetbrains.toolbox.fus.FusEnums.UIGenerator
import com.jetbrains.toolbox.manager.StatisticsManager

/**
 * Logs a registration services action with the statisticsManager logger.
 */
class RegisterEventLogger(
    private val statisticsManager: StatisticsManager
) : (UIGenerator) -> Unit {
    override fun invoke(generator: UIGenerator) {
        statisticsManager.logger.logVararg(com.jetbrains.toolbox.fus.Fus.Counters.UI.servicesActions, RegisterEventFiller(generator))
    }
}
