/*
 * Forwards a boolean toggle value unchanged to the browse-projects request callback.
 */
package compose.components

internal class ConnectedSpaceBrowseToggleLambda(
    private val onBrowseProjectsRequest: (Boolean) -> Unit
) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        onBrowseProjectsRequest(value)
    }
}
