package compose.views.settings.components

import compose.components.layout.CollapsibleColumnScope

private class ToolsSectionVisibilityLambda(private val it: CollapsibleColumnScope) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) = it.ensureVisible(value)
}
