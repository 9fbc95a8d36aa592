/*
 * Callback that shows a dialog by setting the shared visibility state to true.
 */
package compose.views

import androidx.compose.runtime.MutableState

internal class KitchenSinkDialogOpen(private val dialogVisibleState: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        dialogVisibleState.value = true
    }
}
