/*
 * Wraps anonymousLogin as a no-argument click callback that holds the provider and statistics
 * manager.
 */
package compose.views.settings.components

import com.jetbrains.toolbox.accounts.JetBrainsAccountProvider
import com.jetbrains.toolbox.manager.StatisticsManager

import kotlinx.coroutines.launch

/**
 * Implementing () -> Unit lets an instance be passed wherever a plain click handler is expected.
 */
internal class AnonymousLoginClick(private val jba: JetBrainsAccountProvider,
                          private val statisticsManager: StatisticsManager) : () -> Unit {
    override fun invoke() {
        // Each click launches a new coroutine on the provider and returns at once, so repeated
        // clicks start separate logins.
        jba.launch { anonymousLogin(statisticsManager, jba) }
    }
}
