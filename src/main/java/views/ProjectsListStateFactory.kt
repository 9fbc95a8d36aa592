/*
 * Each call returns a new lazy-list scroll state that starts at the top.
 */
package views

import androidx.compose.foundation.lazy.LazyListState

object ProjectsListStateFactory : () -> LazyListState {
  override fun invoke() = LazyListState()
}
