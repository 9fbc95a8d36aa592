/*
 * Zero-argument callback with no effect, for nested tool-list slots.
 */
package compose.components

internal object ToolsListNestedNoOp : () -> Unit {
    override fun invoke() {
        // do nothing
    }
}
