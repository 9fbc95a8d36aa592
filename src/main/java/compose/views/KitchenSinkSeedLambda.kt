/*
 * Returns a text-change callback that stores each new value in seedState.
 */
package compose.views

import androidx.compose.runtime.MutableState

fun onSeedChange(seedState: MutableState<String>): (String) -> Unit = {
  seedState.value = it
}
