package compose.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

/**
 * Invokes the footer content in the given row scope.
 */
@Composable
private fun DialogFooterContent(
    footerContent: @Composable RowScope.() -> Unit,
    scope: RowScope,
) {
    with(scope) { footerContent() }
}
