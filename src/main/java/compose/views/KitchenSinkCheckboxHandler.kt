/*
 * Callback that copies each checkbox change into the supplied mutable state.
 */
package compose.views

import androidx.compose.runtime.MutableState

internal class KitchenSinkCheckboxHandler(
    private val checkboxState: MutableState<Boolean>
) : (Boolean) -> Unit {
    override fun invoke(checked: Boolean) {
        checkboxState.value = checked
    }
}
