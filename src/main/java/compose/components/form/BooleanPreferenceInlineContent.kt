/*
 * Composable wrapper that renders the captured content lambda unchanged whenever it is invoked.
 */
package compose.components.form

import androidx.compose.runtime.Composable

internal class BooleanPreferenceInlineContent(private val content: @Composable () -> Unit) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        content()
    }
}
