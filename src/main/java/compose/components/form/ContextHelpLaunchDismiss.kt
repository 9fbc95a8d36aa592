/*
 * Starts a coroutine in the given scope that runs delayOnDismissRequest, and stores its Job in the
 * shared reference so ContextHelpCancelOpen can cancel it; returns false.
 */
package compose.components.form

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref

private class ContextHelpLaunchDismiss(
    private val job: Ref.ObjectRef<Job?>,
    private val scope: CoroutineScope,
    private val onDismissRequest: () -> Unit,
) : () -> Boolean {
    override fun invoke(): Boolean {
        job.element = scope.launch { delayOnDismissRequest(onDismissRequest) }
        return false
    }
}
