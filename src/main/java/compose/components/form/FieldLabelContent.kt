/*
 * Composable row content that draws the captured text as a jewel Label within the given RowScope.
 */
package compose.components.form

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import jewel.Label

private class FieldLabelContent(private val text: String) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        with(scope) {
            Label(text)
        }
    }
}
