/*
 * Wraps a project entry as composable content that renders ProjectMenu for it.
 */
package compose.components

import androidx.compose.runtime.Composable
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelProjectEntry

class ProjectMenuContent(private val entry: ApplicationManagerModelProjectEntry) :
    @Composable () -> Unit {
  @Composable
  override fun invoke() {
    ProjectMenu(entry)
  }
}
