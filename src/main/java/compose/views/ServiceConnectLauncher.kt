/*
 * When invoked, launches a coroutine in the given scope that asks the service manager to connect
 * the stored service id, using a Datalore config built from the OS integration manager. The invoke
 * call returns at once, and the connect work runs as a child of that scope.
 */
package compose.views

import com.jetbrains.toolbox.OSIntegrationManager
import com.jetbrains.toolbox.datamodel.DataloreServiceConfig
import com.jetbrains.toolbox.manager.ServiceManager

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class ServiceConnectLauncher(
    private val localScope: CoroutineScope,
    private val serviceManager: ServiceManager,
    private val serviceId: String,
    private val osIntegrationManager: OSIntegrationManager
) : () -> Unit {
    override fun invoke() {
        localScope.launch {
            serviceManager.connect(serviceId, DataloreServiceConfig(osIntegrationManager))
        }
    }
}
