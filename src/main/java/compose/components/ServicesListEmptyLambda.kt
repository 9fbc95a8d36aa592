/*
 * Provides a shared no-argument callback whose invocation does nothing at all.
 */
package compose.components

internal object ServicesListEmptyLambda : () -> Unit {
    override fun invoke() {
    }
}
