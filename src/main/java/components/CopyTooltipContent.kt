/*
 * Builds the body of a copy tooltip: a box that writes its own placement into popupPosition,
 * reacts to pointer moves and exits over itself, and shows whatever tooltipText currently holds.
 * The six arguments are shared with the two pointer handlers built here, so what the box displays
 * depends on what those handlers and the caller write into the states.
 */
package components

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.layout.onGloballyPositioned

import compose.jewel.TextTooltip

import kotlinx.coroutines.Job

@Composable
internal fun CopyTooltipContent(
    popupPosition: MutableState<Offset>,
    parentBounds: MutableState<Rect>,
    showingJob: MutableState<Job?>,
    isVisible: MutableState<Boolean>,
    tooltipText: MutableState<String>,
    defaultTooltipText: String,
) {
    Box(
        modifier = Modifier
            .onGloballyPositioned(remember(popupPosition) { CopyTooltipPositionListener(popupPosition) })
            .onPointerEvent(
                PointerEventType.Move,
                onEvent = remember(
                    parentBounds,
                    showingJob,
                    isVisible,
                    tooltipText,
                    defaultTooltipText,
                    popupPosition
                ) {
                    copyTooltipPointerHandler(
                        popupPosition,
                        parentBounds,
                        defaultTooltipText,
                        showingJob,
                        isVisible,
                        tooltipText
                    )
                }
            )
            .onPointerEvent(
                PointerEventType.Exit,
                onEvent = remember(
                    parentBounds,
                    showingJob,
                    isVisible,
                    tooltipText,
                    defaultTooltipText,
                    popupPosition
                ) {
                    copyTooltipSecondPointerHandler(
                        popupPosition,
                        parentBounds,
                        defaultTooltipText,
                        showingJob,
                        isVisible,
                        tooltipText
                    )
                }
            )
    ) {
        // Reading tooltipText.value here makes this Box recompose whenever a handler writes new
        // text.
        TextTooltip(
            tooltipText.value
        )
    }
}
