package compose.components.form

import androidx.compose.ui.text.input.TextFieldValue

/**
 * Change callback for a text field that ignores the typed input.
 */
internal object IgnoreTextFieldValue : (TextFieldValue) -> Unit {
  override fun invoke(value: TextFieldValue) {
  }
}
