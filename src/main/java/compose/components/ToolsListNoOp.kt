/*
 * Zero-argument callback with no effect, for tool-list handler slots.
 */
package compose.components

internal object ToolsListNoOp : () -> Unit{
    override fun invoke() {
        // do nothing
    }
}
