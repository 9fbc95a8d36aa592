/*
 * Callback that opens a dialog by setting the shared visibility flag to true.
 */
package compose.views.settings.components

import androidx.compose.runtime.MutableState

class DialogOpenAction(private val dialogState: MutableState<Boolean>): () -> Unit {

    override fun invoke() {
        dialogState.value = true
    }

}
