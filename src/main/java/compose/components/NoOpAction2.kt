/*
 * Shared callback that does nothing when invoked, for any () -> Unit slot.
 */
package compose.components

object NoOpAction2 : () -> Unit {
    override fun invoke() {
        // intentional no-op
    }
}
