/*
 * Renders the authenticating view of an account card, giving AuthenticatingCard a callback that
 * turns troubleshooting on and the callback that cancels login.
 */
package compose.views.settings.components

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class AccountCardAuthenticatingContent(
    private val troubleshootingState: MutableState<Boolean>,
    private val onLoginCancel: () -> Unit,
) : @Composable (AnimatedVisibilityScope) -> Unit {
    @Composable
    override fun invoke(receiver: AnimatedVisibilityScope) {
        // The troubleshooting callback is remembered per state object, so recomposition reuses one
        // instance until a different MutableState arrives.
        AuthenticatingCard(
            remember(troubleshootingState) { AccountCardTroubleshootingOn(troubleshootingState) },
            onLoginCancel,
        )
    }
}
