/*
 * Delayed show and enable steps for a tooltip, each run as a job held in state. Cancelling the
 * stored job before launching a new one means only the latest delay can set its flag. Leaving the
 * parent's bounds, or disabling, resets the flags and the text at once.
 */
package components

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

// The steps of CopyTooltip on hoisted state, for its split-out handlers.

internal fun startShowing(scope: CoroutineScope, showingJob: MutableState<Job?>, delayMillis: Int, isVisible: MutableState<Boolean>) {
    // Cancelling first keeps an earlier pending show from firing after a newer one.
    showingJob.value?.cancel()
    showingJob.value = scope.launch {
        delay(delayMillis.toLong())
        isVisible.value = true
    }
}

internal fun hideIfNotHovered(
    parentBounds: MutableState<Rect>,
    defaultTooltipText: String,
    showingJob: MutableState<Job?>,
    isVisible: MutableState<Boolean>,
    tooltipText: MutableState<String>,
    position: Offset,
) {
    // A pointer still inside the bounds changes nothing. Otherwise a pending show is cancelled so
    // it cannot reopen the hidden tooltip.
    if (!parentBounds.value.contains(position)) {
        showingJob.value?.cancel()
        isVisible.value = false
        tooltipText.value = defaultTooltipText
    }
}

internal fun copyTooltipEnable(scope: CoroutineScope, enablingJob: MutableState<Job?>, delayMillis: Int, isEnabled: MutableState<Boolean>) {
    // As in startShowing, only the most recent enabling job can set isEnabled.
    enablingJob.value?.cancel()
    enablingJob.value = scope.launch {
        delay(delayMillis.toLong())
        isEnabled.value = true
    }
}

internal fun copyTooltipDisable(defaultTooltipText: String, enablingJob: MutableState<Job?>, isEnabled: MutableState<Boolean>, tooltipText: MutableState<String>) {
    // Cancelling first keeps a pending enable from switching the tooltip back on after it was
    // disabled.
    enablingJob.value?.cancel()
    isEnabled.value = false
    tooltipText.value = defaultTooltipText
}
