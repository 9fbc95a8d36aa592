/*
 * Opens the connect-service dialog by setting its shared visibility state to true when invoked.
 */
package compose.components

import androidx.compose.runtime.MutableState

private class ServicesListSetConnectDialogLambda(
    private val connectServiceDialogState: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        connectServiceDialogState.value = true
        return
    }
}
