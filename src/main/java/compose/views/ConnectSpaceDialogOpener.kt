/*
 * Sets the shared visibility state to true when invoked, which asks the space-connection dialog to
 * open.
 */
package compose.views

import androidx.compose.runtime.MutableState

class ConnectSpaceDialogOpener(private val connectSpaceDialogState: MutableState<Boolean>) :
    () -> Unit {
    override fun invoke() {
        connectSpaceDialogState.value = true
    }

}
