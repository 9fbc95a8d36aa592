/*
 * Stateless callback whose invocation has no effect, usable as a () -> Unit.
 */
package compose.components

object NoOpAction3 : () -> Unit {
    override fun invoke() {
        // intentional no-op
    }
}
