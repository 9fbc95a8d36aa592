/*
 * Requests the disconnect dialog for one instance by storing that instance in the shared dialog
 * state, replacing any instance held there before.
 */
package compose.components

import androidx.compose.runtime.MutableState
import com.jetbrains.toolbox.datamodel.ServiceInstance

internal class ServicesListSetDisconnectDialogLambda(
    private val instance: ServiceInstance,
    private val disconnectServiceDialogState: MutableState<ServiceInstance?>
) : () -> Unit {
    override fun invoke() {
        disconnectServiceDialogState.value = instance
        return
    }
}
