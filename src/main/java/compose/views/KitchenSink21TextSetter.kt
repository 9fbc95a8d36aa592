package compose.views

import androidx.compose.runtime.MutableState

// Writes the edited text back into the text field's state.
internal class KitchenSink21TextSetter(private val textState: MutableState<String>) : (String) -> Unit {
    override fun invoke(string: String) {
        textState.value = string
    }
}
