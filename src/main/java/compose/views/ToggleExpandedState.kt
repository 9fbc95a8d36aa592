/*
 * Flips a Compose boolean state on each invocation, usable wherever a () -> Unit callback fits.
 */
package compose.views

import androidx.compose.runtime.MutableState

internal class ToggleExpandedState(
    private val expandedState: MutableState<Boolean>,
) : () -> Unit {

    override fun invoke() {
        expandedState.value = !expandedState.value
    }
}
