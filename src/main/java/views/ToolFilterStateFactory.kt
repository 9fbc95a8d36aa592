/*
 * Each invocation builds a new observable text-field state whose text starts empty, so no two
 * callers share it.
 */
package views

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.text.input.TextFieldValue

object ToolFilterStateFactory : () -> MutableState<TextFieldValue> {
  override fun invoke(): MutableState<TextFieldValue> {
    return mutableStateOf(TextFieldValue(""))
  }
}
