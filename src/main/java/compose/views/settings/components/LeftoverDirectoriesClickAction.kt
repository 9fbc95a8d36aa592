/*
 * Handles a click on the leftover IDE directories entry: logs a usage counter event filled in by
 * the configurer, then opens the leftover directories screen.
 */
package compose.views.settings.components

import com.jetbrains.toolbox.fus.Fus
import com.jetbrains.toolbox.manager.StatisticsManager
import compose.navigation.Navigator
import navigation.Screen

internal class LeftoverDirectoriesClickAction(
    private val statisticsManager: StatisticsManager,
    private val navigator: Navigator
) : () -> Unit
{
    override fun invoke()
    {
        statisticsManager.logger.logVararg(
            Fus.Counters.UI.leftoverIDEDirectories,
            LeftoverDirectoriesFusConfigurer
        )

        // Navigation comes after logging, so the click is counted before the screen changes.
        navigator.navigate(Screen.LeftoverIDEDirectories())
    }
}
