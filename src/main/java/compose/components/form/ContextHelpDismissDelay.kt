/*
 * Suspends by handing the dismiss callback to delayOnDismissRequest and returning when it
 * completes.
 */
package compose.components.form

private suspend fun ContextHelpDismissDelay(onDismissRequest: () -> Unit) {
    delayOnDismissRequest(onDismissRequest)
}
