/*
 * Builds a two-argument callback that starts a coroutine in the given scope, logs a services UI
 * counter tagged with the generator, then opens the instance URL.
 */
package compose.components

import com.jetbrains.toolbox.OSIntegrationManager
import com.jetbrains.toolbox.datamodel.ServiceInstance
import com.jetbrains.toolbox.fus.Fus.Counters.UI
import com.jetbrains.toolbox.fus.FusEnums.UIGenerator
import com.jetbrains.toolbox.manager.StatisticsManager

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Logs the services usage event and opens the service instance's URL.
class ServiceOpenHandler(
    private val localScope: CoroutineScope,
    private val statisticsManager: StatisticsManager,
    private val osIntegrationManager: OSIntegrationManager,
    private val instance: ServiceInstance
) : Function2<Launcher, UIGenerator, Unit> {

    override operator fun invoke(launcher: Launcher, generator: UIGenerator) {
        // invoke returns at once, before logging or opening finishes.
        localScope.launch {
            statisticsManager.logger.logVararg(UI.services, ServicesListTabActionLambda(generator))
            // Runs only after the logging call inside the same coroutine completes.
            osIntegrationManager.openUrl(instance.instanceUrl)
        }
    }
}
