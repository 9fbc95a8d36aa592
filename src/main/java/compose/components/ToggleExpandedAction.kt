/*
 * Flips a shared expanded flag each time the callback is invoked.
 */
package compose.components

import androidx.compose.runtime.MutableState

class ToggleExpandedAction(private val expanded: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        expanded.value = !expanded.value
    }
}
