/*
 * Turns a no-argument close event into a request passing false.
 */
package compose.components

internal class ConnectedSpaceBrowseCloseLambda(
    private val onBrowseProjectsRequest: (Boolean) -> Unit
) : () -> Unit {
    override fun invoke() {
        onBrowseProjectsRequest(false)
    }
}
