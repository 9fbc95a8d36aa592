/*
 * Collects authentication events and moves the navigator back one screen when a login succeeds,
 * unless that login was manual or was canceled.
 */
package compose.views.settings

import androidx.compose.runtime.MutableState
import com.jetbrains.toolbox.accounts.AuthEvent
import compose.navigation.Navigator
import kotlinx.coroutines.flow.FlowCollector

class LoginEventCollector(
    private val navigator: Navigator,
    private val loginCanceledState: MutableState<Boolean>,
) : FlowCollector<AuthEvent> {
    override suspend fun emit(value: AuthEvent) {
        // Events other than LoggedIn are ignored.
        if (value is AuthEvent.LoggedIn) {
            if (!value.config.manual && !loginCanceledState.value) {
                navigator.back()
            }
        }
    }
}
