/*
 * Handles a launcher choice for one service instance. Only the Browser launcher does anything: it
 * logs a launch usage event tagged with the given generator, then opens the instance URL, both
 * inside one coroutine on the supplied scope. Every other launcher is ignored.
 */
package compose.components

import com.jetbrains.toolbox.OSIntegrationManager
import com.jetbrains.toolbox.datamodel.ServiceInstance
import com.jetbrains.toolbox.fus.Fus
import com.jetbrains.toolbox.fus.FusEnums.UIAction
import com.jetbrains.toolbox.fus.FusEnums.UIGenerator
import com.jetbrains.toolbox.manager.StatisticsManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ServicesListLauncherLambda(
    private val localScope: CoroutineScope,
    private val statisticsManager: StatisticsManager,
    private val osIntegrationManager: OSIntegrationManager,
    private val instance: ServiceInstance
) : (Launcher, UIGenerator) -> Unit {
    override fun invoke(launcher: Launcher, generator: UIGenerator) {
        when (launcher) {
            Launcher.Browser -> {
                localScope.launch {
                    // The statistics call comes first in the coroutine, so openUrl runs only after
                    // it returns.
                    statisticsManager.logger.logVararg(Fus.Counters.UI.services) {
                        it.action = UIAction.LAUNCH
                        it.generator = generator
                    }
                    osIntegrationManager.openUrl(instance.instanceUrl)
                }
            }

            else -> {}
        }
    }
}
