/*
 * Turns a Boolean visibility callback into a request that the collapsible column scope keep its
 * content visible.
 */
package compose.views.settings.components

import compose.components.layout.CollapsibleColumnScope

internal class SectionVisibilityListener(
  private val collapsibleScope: CollapsibleColumnScope,
) : (Boolean) -> Unit {
  override fun invoke(newVisible: Boolean) {
    collapsibleScope.ensureVisible(newVisible)
  }
}
