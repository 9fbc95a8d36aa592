/*
 * Modifiers that draw attention to an element: land scrolls it into the visible vertical
 * scrollable area once its window bounds are known, and highlight paints a hover-colored
 * background that fades out. State lives in remember inside composed, so each modified element
 * keeps its own flags.
 */
package compose.components.decorations

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import components.layout.LocalVerticalScrollableRect
import unnamed.HOVER_BACKGROUND

fun Modifier.land(
    enabled: Boolean
) = composed {
    val requester = remember { BringIntoViewRequester() }
    val position = remember { mutableStateOf(Rect.Zero) }
    // Keyed on enabled, so toggling enabled resets the flag and lets the element land again.
    val landed = remember(enabled) { mutableStateOf(false) }

    val rect = LocalVerticalScrollableRect.current
    val density = LocalDensity.current

    // Scrolls the element into view once, after it is laid out, when it lies outside the visible scrollable area.
    LaunchedEffect(enabled, position.value) {
        if (!enabled || landed.value) return@LaunchedEffect
        val bounds = position.value
        val visible = with(density) {
            rect.top <= bounds.top && bounds.bottom <= rect.bottom
        }
        if (!visible) {
            requester.bringIntoView()
        }
        // Stays false while bounds are still Rect.Zero, before onGloballyPositioned reports a
        // layout, so the effect reruns when position changes.
        landed.value = bounds != Rect.Zero
    }

    this
        .bringIntoViewRequester(requester)
        .onGloballyPositioned { position.value = it.boundsInWindow() }
}

fun Modifier.highlight(
    enabled: Boolean,
    delayMillis: Int = 500,
) = composed {
    var landed by remember { mutableStateOf(false) }

    // When enabled at first composition, alpha starts at 1; with the default 500 ms delay it
    // holds, then falls linearly to 0 by 2500 ms.
    val alpha by animateFloatAsState(
        targetValue = if (enabled && !landed) 1f else 0f,
        animationSpec = tween(2000, delayMillis, LinearEasing)
    )

    // Runs after the first composition, retargeting the animation from 1 to 0.
    LaunchedEffect(enabled) { landed = enabled }

    this.background(HOVER_BACKGROUND.current.copy(alpha = alpha))
}
