package compose.components.form

import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.TextFieldValue

// Stores each edited value of the path field in its state.
internal class PathInputLambda(
    private val pathState: MutableState<TextFieldValue>
) : (TextFieldValue) -> Unit {

    override fun invoke(value: TextFieldValue) {
        pathState.value = value
    }
}
