/*
 * Turns one service instance and a dialog-state holder into a no-argument callback that hands both
 * to setDisconnectServiceDialogState.
 */
package compose.components

import androidx.compose.runtime.MutableState

import com.jetbrains.toolbox.datamodel.ServiceInstance

// Shows the disconnect dialog for the given service instance.
class DisconnectServiceClick(
    private val instance: ServiceInstance,
    private val disconnectServiceDialogStateDelegate: MutableState<ServiceInstance?>,
) : Function0<Unit> {

    override operator fun invoke() {
        // Both arguments are fixed at construction, so each call passes the same pair.
        setDisconnectServiceDialogState(disconnectServiceDialogStateDelegate, instance)
    }
}
