/*
 * Creates, on each call, a separate observable text-field state whose text starts empty, so no two
 * callers share it.
 */
package views

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.text.input.TextFieldValue

object ServiceFilterStateFactory : () -> MutableState<TextFieldValue> {
  override fun invoke(): MutableState<TextFieldValue> = mutableStateOf(TextFieldValue(""))
}
