/*
 * Callback that sets the shared troubleshooting flag; AccountCardAuthenticatingContent passes it
 * to AuthenticatingCard.
 */
package compose.views.settings.components

import androidx.compose.runtime.MutableState

internal class AccountCardTroubleshootingOn(
    private val troubleshootingState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        troubleshootingState.value = true
    }
}
