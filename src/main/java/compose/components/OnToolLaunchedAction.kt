/*
 * Wraps a callback in a private class whose invoke just forwards to it.
 */
package compose.components

private class OnToolLaunchedAction(
    private val onToolLaunched: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        onToolLaunched()
    }
}
