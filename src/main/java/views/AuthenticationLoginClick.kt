/*
 * Click handler that collapses the shared expanded flag, then starts the account login in a
 * coroutine on the provider's scope.
 */
package views

import androidx.compose.runtime.MutableState
import com.jetbrains.toolbox.accounts.JetBrainsAccountProvider
import kotlinx.coroutines.launch

class AuthenticationLoginClick(private val jba: JetBrainsAccountProvider,private val expandedState: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        expandedState.value = false
        jba.launch {
            jba.initiateLogin()
        }
    }
}
