/*
 * Handler that sets the shared expanded state to true, so Compose readers recompose.
 */
package compose.components.form

import androidx.compose.runtime.MutableState

private class ContextHelpExpand(private val expanded: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        expanded.value = true
    }
}
