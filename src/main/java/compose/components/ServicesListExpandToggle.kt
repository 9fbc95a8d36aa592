/*
 * Each call flips the shared boolean state to the opposite of its current value.
 */
package compose.components

import androidx.compose.runtime.MutableState

class ServicesListExpandToggle(
    private val expandedState: MutableState<Boolean>,
) : () -> Unit {

    override fun invoke() {
        setExpandedFlag(expandedState, !getExpandedFlag(expandedState))
    }
}
