package compose.components

import androidx.compose.runtime.Composable

/**
 * Invokes the dialog body content.
 */
@Composable
private fun DialogBodyContent(
    content: @Composable () -> Unit,
) {
    content()
}
