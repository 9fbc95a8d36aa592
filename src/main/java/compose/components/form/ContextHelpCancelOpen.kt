/*
 * Cancels any pending job held in the shared reference, then calls onOpenRequest and returns
 * false.
 */
package compose.components.form

import kotlinx.coroutines.Job
import kotlin.jvm.internal.Ref

private class ContextHelpCancelOpen(private val job: Ref.ObjectRef<Job?>, private val onOpenRequest: () -> Unit) : () -> Boolean {
    override fun invoke(): Boolean {
        job.element?.cancel()
        onOpenRequest()
        return false
    }
}
