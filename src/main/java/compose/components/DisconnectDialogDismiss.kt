/*
 * Closes the disconnect-service dialog by writing null into its shared state; the UIGenerator
 * argument fits the callback type but is not read.
 */
package compose.components

import androidx.compose.runtime.MutableState
import com.jetbrains.toolbox.datamodel.ServiceInstance
import com.jetbrains.toolbox.fus.FusEnums.UIGenerator

/**
 * Dismisses the disconnect service dialog by clearing its state.
 */
class DisconnectDialogDismiss(
    private val disconnectServiceDialogState: MutableState<ServiceInstance?>
) : (UIGenerator) -> Unit {
    override fun invoke(generator: UIGenerator) {
        setDisconnectServiceDialogState(disconnectServiceDialogState, null)
    }
}
