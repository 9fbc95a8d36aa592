/*
 * Function object for closing a dropdown: it passes its expanded state and close callback to
 * handleClose.
 */
package jewel

import androidx.compose.runtime.MutableState

internal class DropdownClose2(
    private val expandedState: MutableState<Boolean>,
    private val onClose: () -> Unit
) : () -> Unit {
    override fun invoke() {
        handleClose(expandedState, onClose)
    }
}
