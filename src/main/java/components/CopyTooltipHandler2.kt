package components

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEvent
import kotlinx.coroutines.Job

// Pointer handler that hides the tooltip when the pointer, shifted by the popup position, leaves the parent bounds.
internal fun copyTooltipPointerHandler(
    popupPosition: MutableState<Offset>,
    parentBounds: MutableState<Rect>,
    defaultTooltipText: String,
    showingJob: MutableState<Job?>,
    isVisible: MutableState<Boolean>,
    tooltipText: MutableState<String>,
): AwaitPointerEventScope.(PointerEvent) -> Unit = { event ->
    val offset = popupPosition.value + event.getPosition()
    hideIfNotHovered(
        parentBounds,
        defaultTooltipText,
        showingJob,
        isVisible,
        tooltipText,
        offset
    )
}
