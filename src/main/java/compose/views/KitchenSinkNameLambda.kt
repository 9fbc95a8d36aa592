/*
 * Returns a text-change callback that stores each new value in nameState.
 */
package compose.views

import androidx.compose.runtime.MutableState

fun onNameChange(nameState: MutableState<String>): (String) -> Unit = {
  nameState.value = it
}
