/*
 * Sets the given browseSpaceProjectsState to null each time it is invoked.
 */
package views

import androidx.compose.runtime.MutableState

class ClearBrowseSpaceProjectsAction(private val browseSpaceProjectsState: MutableState<String?>) : () -> Unit {
  override fun invoke() {
    browseSpaceProjectsState.value = null
  }
}
