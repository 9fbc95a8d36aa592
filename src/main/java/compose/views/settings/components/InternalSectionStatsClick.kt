/*
 * Handles a click by opening the statistics event log from a GlobalScope coroutine, so invoke
 * returns without waiting for it.
 */
package compose.views.settings.components

import com.jetbrains.toolbox.manager.StatisticsManager
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

internal class InternalSectionStatsClick(
    private val statisticsManager: StatisticsManager
) : () -> Unit {
    override fun invoke() {
        GlobalScope.launch {
            statisticsManager.openEventLog()
        }
    }
}
