/*
 * Handles edits to the troubleshooting token field. It clears the error, mirrors the text, and for
 * non-blank input submits the token to the account provider in a coroutine, with the loader flag
 * set for the length of the attempt.
 */
package compose.views.settings.components

import androidx.compose.runtime.MutableState
import com.jetbrains.toolbox.accounts.JetBrainsAccountProvider
import kotlinx.coroutines.launch

internal class TroubleshootingInputHandler(
    private val jba: JetBrainsAccountProvider,
    private val errorState: MutableState<Boolean>,
    private val textState: MutableState<String>,
    private val loaderState: MutableState<Boolean>,
    private val onTroubleshootEnd: () -> Unit,
) : Function1<String, Unit> {
    override fun invoke(token: String) {
        errorState.value = false
        textState.value = token
        if (!token.isBlank()) {
            loaderState.value = true
            jba.launch {
                val state = errorState
                // A false result sets the error flag. On success, the field is cleared and the end
                // callback runs.
                state.value = !jba.tryHandleIDEToken(token)
                loaderState.value = false

                if (!errorState.value) {
                    textState.value = ""
                    onTroubleshootEnd()
                }
            }
        }
    }
}
