/*
 * Composable wrapper that renders the supplied tooltip content lambda whenever it is invoked.
 */
package compose.components.form

import androidx.compose.runtime.Composable

private class ContextHelpTooltipContent(private val tooltip: @Composable () -> Unit) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        tooltip()
    }
}
