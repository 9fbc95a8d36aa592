/*
 * Adapts a Boolean callback to the collapsible section by forwarding each visibility flag to its
 * ensureVisible method.
 */
package compose.views.settings.components

import compose.components.layout.CollapsibleColumnScope

internal class ProxyEnsureVisible(private val thisCollapsibleSection: CollapsibleColumnScope) : (Boolean) -> Unit {
    override fun invoke(visible: Boolean) {
        thisCollapsibleSection.ensureVisible(visible)
    }
}
