package compose.components

import androidx.compose.runtime.MutableState
import com.jetbrains.toolbox.accounts.SpaceAccountProvider

/**
 * Action to handle user cancellation of the login process.
 * Resets local UI state and calls the provider's login cancellation.
 */
class CancelLoginAction(
    private val provider: SpaceAccountProvider,
    private val connectServiceDialogState: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        setConnectServiceDialogState(connectServiceDialogState, false)
        provider.cancelLogin()
    }
}
