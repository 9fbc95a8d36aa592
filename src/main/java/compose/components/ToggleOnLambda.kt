package compose.components

import androidx.compose.runtime.MutableState

/**
 * Lambda that sets the toggling state to true.
 */
internal class ToggleOnLambda(
    private val togglingState: MutableState<Boolean>
) : Function1<Boolean, Unit> {

    override operator fun invoke(checked: Boolean) {
        togglingState.value = true
    }
}
