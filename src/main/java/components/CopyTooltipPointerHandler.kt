/*
 * Pointer-event handler that, on each event it receives, asks startShowing to schedule the tooltip
 * on the given coroutine scope after the configured delay.
 */
package components

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

// Starts the delayed showing of the tooltip on a pointer event.
internal class CopyTooltipPointerHandler(
    private val coroutineScope: CoroutineScope,
    private val showingJob: MutableState<Job?>,
    private val delayMillis: Int,
    private val isVisible: MutableState<Boolean>,
) : (AwaitPointerEventScope, PointerEvent) -> Unit {

    override fun invoke(
        scope: AwaitPointerEventScope,
        event: PointerEvent,
    ) {
        // The event's contents are ignored and only the job slot, delay and visibility state are
        // handed over, so every event makes the same call.
        startShowing(
            coroutineScope,
            showingJob,
            delayMillis,
            isVisible,
        )
    }
}
