/*
 * Callback that clears the shared troubleshooting flag; AccountCardTroubleshootingOn sets the same
 * flag.
 */
package compose.views.settings.components

import androidx.compose.runtime.MutableState

internal class AccountCardTroubleshootingOff(
    private val troubleshootingState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        troubleshootingState.value = false
    }
}
