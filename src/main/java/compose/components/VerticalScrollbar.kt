/*
 * Wraps the Compose desktop vertical scrollbar so that it fades in and out with a visibility flag,
 * and defines shared sizes in getUnit units. The wrapper animates an alpha, applies z-order,
 * padding and full height to the caller's modifier, then restyles the ambient scrollbar style with
 * a set thickness and onBackground colors scaled by that alpha.
 */
package compose.components

import androidx.compose.foundation.v2.ScrollbarAdapter
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.zIndex
import jewel.getUnit

// Height of the fading edge at the top and bottom of a scrollable column.
val DEFAULT_BLINKER_HEIGHT = getUnit(2)

val DefaultScrollbarPaddings: PaddingValues =
    run {
        val unit = getUnit(0.25)
        val unit1 = getUnit(0.75)
        // The vertical inset is half of unit1, so the bar's ends sit closer to the edges than the
        // full 0.75 unit.
        PaddingValues(horizontal = unit, vertical = unit1 / 2)
    }

@androidx.compose.runtime.Composable
fun VerticalScrollbar(
    visible: Boolean,
    scrollbarAdapter: ScrollbarAdapter,
    modifier: Modifier = Modifier,
    zIndex: Float = 2.0f,
    paddings: PaddingValues = DefaultScrollbarPaddings
) {
    // The alpha moves linearly over 100 ms with no delay. At 0, both colors become fully
    // transparent, so the bar is hidden but still keeps its layout space.
    val alpha by androidx.compose.animation.core.animateFloatAsState(
        if (visible) 1.0f else 0.0f,
        androidx.compose.animation.core.tween(100, 0, androidx.compose.animation.core.LinearEasing)
    )
    // Padding is applied before fillMaxHeight, so the padded total fills the height and the bar
    // itself is inset from the top and bottom.
    val modifier1 = modifier.zIndex(zIndex).padding(paddings).fillMaxHeight()
    val style = androidx.compose.foundation.LocalScrollbarStyle.current
    androidx.compose.foundation.VerticalScrollbar(
        scrollbarAdapter,
        modifier1,
        false,
        style.copy(
            thickness = getUnit(0.75),
            unhoverColor = androidx.compose.material.MaterialTheme.colors.onBackground.copy(alpha = 0.3f * alpha),
            hoverColor = androidx.compose.material.MaterialTheme.colors.onBackground.copy(alpha = 0.55f * alpha)
        )
    )
}
