package views

import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.TextFieldValue

class ClearProjectFilterAction(
  private val projectFilter: MutableState<TextFieldValue>,
) : () -> Unit {
  override fun invoke() {
    // reset the filter only when it isn't already empty
    if (projectFilter.value.text.isNotEmpty()) {
      projectFilter.value = TextFieldValue("")
    }
  }
}
