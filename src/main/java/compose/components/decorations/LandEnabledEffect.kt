/*
 * Scrolls a captured rect into view when enabled, first widening it vertically so the scroll
 * leaves room above and below it.
 */
package compose.components.decorations

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.unit.Density
import compose.components.DEFAULT_BLINKER_HEIGHT

@OptIn(
    ExperimentalFoundationApi::class
)
internal suspend fun landEnabledEffect(
    enabled: Boolean,
    density: Density,
    requester: BringIntoViewRequester,
    rectState: MutableState<Rect>,
    scrollableRect: Rect
) {
    // Skips the scroll while disabled or before any size has been captured, since a zero rect has
    // nothing to bring into view.
    if (enabled && rectState.value != Rect.Zero) {
        // Without a known scrollable area, pad by the blinker height; otherwise center the rect vertically.
        val paddingY =
            if (scrollableRect == Rect.Zero) with(density) { DEFAULT_BLINKER_HEIGHT.toPx() } else (scrollableRect.height - rectState.value.height) / 2
        // Example: a 20px-tall rect in a 100px scrollable area gets 40px of padding on each side,
        // so the requested rect spans 100px.
        val rect = rectState.value.copy(
            top = rectState.value.top - paddingY,
            bottom = rectState.value.bottom + paddingY
        )
        requester.bringIntoView(rect)
    }
}
