/*
 * Handles a click by starting a coroutine that forces a dump of the analytics statistics and then
 * shows a snackbar saying the statistics were sent.
 */
package compose.views.settings.components

import com.jetbrains.toolbox.SnackbarInfo
import com.jetbrains.toolbox.manager.SnackbarManager
import com.jetbrains.toolbox.manager.StatisticsManager
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

internal class InternalSectionSnackbarClick(
    private val statisticsManager: StatisticsManager,
    private val snackbarManager: SnackbarManager
) : () -> Unit {
    override fun invoke() {
        // The work runs in GlobalScope, so invoke returns at once and the coroutine is not
        // cancelled when the calling UI goes away.
        GlobalScope.launch {
            statisticsManager.forcedDumpJBAnalytics()
            snackbarManager.showSnackbar(SnackbarInfo.statisticsWasSent())
        }
    }
}
