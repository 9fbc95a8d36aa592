package compose.components

import androidx.compose.runtime.MutableState
import com.jetbrains.toolbox.datamodel.ServiceInstance
import com.jetbrains.toolbox.fus.Fus
import com.jetbrains.toolbox.fus.FusEnums
import com.jetbrains.toolbox.manager.ServiceManager
import com.jetbrains.toolbox.manager.StatisticsManager
import kotlinx.coroutines.launch

/**
 * [Function1] that disconnects [instance] via [serviceManager] in the scope of [serviceManager],
 * logs the service action and closes the disconnect dialog.
 */
internal class ServiceDisconnectAction(
  private val serviceManager: ServiceManager,
  private val instance: ServiceInstance,
  private val statisticsManager: StatisticsManager,
  private val disconnectServiceDialogState: MutableState<ServiceInstance?>,
) : Function1<FusEnums.UIGenerator, Unit> {
  override fun invoke(eventGenerator: FusEnums.UIGenerator) {
    serviceManager.launch {
      serviceManager.disconnect(instance.id)
      // Services that need a login are reported as a logout, the others as a removal
      if (instance.parent.requiresLogin)
        statisticsManager.logger.logVararg(Fus.Counters.UI.servicesActions) {
          action = FusEnums.UIAction.LOGOUT
          generator = eventGenerator
          source = FusEnums.UISource.SERVICE_TAB
          service = instance.parent.fusId
        }
      else
        statisticsManager.logger.logVararg(Fus.Counters.UI.servicesActions) {
          action = FusEnums.UIAction.REMOVE
          generator = eventGenerator
          source = FusEnums.UISource.SERVICE_TAB
          service = instance.parent.fusId
        }
    }
    disconnectServiceDialogState.value = null
  }
}
