/*
 * Renders a heading's child nodes through Content with vertical padding scaled from the style's
 * font size by a per-level ratio.
 */
package compose.jewel

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import org.jsoup.nodes.Node

internal class `ElementsCompanionHeader1`(
    private val style: TextStyle,
    private val level: Int,
    private val nodes: List<Node>,
) {
    @Composable
    operator fun invoke() {
        // Uses the ratio keyed by the level number, such as "2", and falls back to the "" entry
        // when that level has none. getValue throws if "" is also absent.
        val modifier = Modifier.padding(Elements.verticalPaddings(style.fontSize.value, paddingRatios["$level"] ?: paddingRatios.getValue("")))
        Content(nodes, style, modifier)
    }
}
