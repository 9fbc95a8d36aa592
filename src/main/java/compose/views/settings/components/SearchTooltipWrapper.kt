/*
 * Wraps the search tooltip body in a RichTooltip, building a new SearchTooltipContent from the
 * same I18n on each composition.
 */
package compose.views.settings.components

import androidx.compose.runtime.Composable
import compose.jewel.RichTooltip
import org.xnap.commons.i18n.I18n

/**
 * Shows [SearchTooltipContent] inside a rich tooltip.
 */
internal class SearchTooltipWrapper(private val i18n: I18n) {
    @Composable
    internal operator fun invoke() {
        RichTooltip {
            SearchTooltipContent(i18n).apply {
                // apply makes the content object the receiver, so this resolves to its BoxScope
                // extension, using the box scope RichTooltip supplies.
                invoke()
            }
        }
    }
}
