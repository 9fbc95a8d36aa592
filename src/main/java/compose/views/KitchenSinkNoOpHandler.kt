/*
 * Shared callback that accepts a Boolean and ignores it.
 */
package compose.views

internal object KitchenSinkNoOpHandler : (Boolean) -> Unit {
    override fun invoke(p1: Boolean) = Unit
}
