/*
 * Forwards each Boolean to the scope's ensureVisible, usable as a (Boolean) -> Unit callback.
 */
package compose.views.settings.components

import compose.components.layout.CollapsibleColumnScope

internal class ToolsSectionVisibilityLambda(private val it: CollapsibleColumnScope) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) = it.ensureVisible(value)
}
