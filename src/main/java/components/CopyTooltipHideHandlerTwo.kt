/*
 * Pointer-event handler that passes the parent bounds, default text, pending show job, visibility
 * and text states to hideIfNotHovered, together with the pointer's position in window coordinates.
 */
package components

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEvent
import kotlinx.coroutines.Job

// Hides the tooltip when the pointer, translated to window coordinates, is no longer over the parent.
internal class CopyTooltipHideHandlerTwo(
    private val parentBounds: MutableState<Rect>,
    private val defaultTooltipText: String,
    private val showingJob: MutableState<Job?>,
    private val isVisible: MutableState<Boolean>,
    private val tooltipText: MutableState<String>,
) : (AwaitPointerEventScope, PointerEvent) -> Unit {

    override fun invoke(
        scope: AwaitPointerEventScope,
        event: PointerEvent,
    ) {
        // The bounds are read when the event arrives, so the latest layout is used. For example, a
        // parent top-left of (100, 40) plus an event offset of (5, 8) gives a position of (105,
        // 48).
        hideIfNotHovered(
            parentBounds,
            defaultTooltipText,
            showingJob,
            isVisible,
            tooltipText,
            position = parentBounds.value.topLeft + event.getPosition(),
        )
    }
}
