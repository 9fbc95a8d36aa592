/*
 * Switches the copy tooltip on or off: when enabled, copyTooltipEnable gets the scope, job holder,
 * delay and flag; otherwise, copyTooltipDisable gets the job holder, the flag and both text
 * values.
 */
package components

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

internal suspend fun copyTooltipEffect(
    enabled: Boolean,
    scope: CoroutineScope,
    enablingJob: MutableState<Job?>,
    delayMillis: Int,
    isEnabled: MutableState<Boolean>,
    defaultTooltipText: String,
    tooltipText: MutableState<String>
) {
    if (enabled) {
        copyTooltipEnable(scope, enablingJob, delayMillis, isEnabled)
    } else {
        copyTooltipDisable(defaultTooltipText, enablingJob, isEnabled, tooltipText)
    }
}
