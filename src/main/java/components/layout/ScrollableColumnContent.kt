/*
 * Private composable that emits the given content directly, adding no wrapper.
 */
package components.layout

import androidx.compose.runtime.Composable

@Composable
private fun ScrollableColumnContent(content: @Composable () -> Unit) {
    content()
}
