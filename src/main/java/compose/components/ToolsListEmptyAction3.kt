/*
 * An object with an empty body, usable wherever a () -> Unit callback is needed.
 */
package compose.components

internal object ToolsListEmptyAction3 : () -> Unit {
    override fun invoke() {
    }
}
