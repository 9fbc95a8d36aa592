/*
 * Shows a rich tooltip whose body is the SearchPlaceholderContent row built from the same
 * placeholder string.
 */
package compose.views.settings.components

import androidx.compose.runtime.Composable
import compose.jewel.RichTooltip

@Suppress("unused")
internal class SearchPlaceholderTooltip(private val placeholder: String) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        RichTooltip(content = SearchPlaceholderContent(placeholder))
    }
}
