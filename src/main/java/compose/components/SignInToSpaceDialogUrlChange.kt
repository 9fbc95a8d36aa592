/*
 * Handles edits to the URL field: each new value replaces urlState, after first clearing any shown
 * error.
 */
package compose.components

import androidx.compose.runtime.MutableState

internal class SignInToSpaceDialogUrlChange(
    private val errorMessageState: MutableState<String?>,
    private val urlState: MutableState<String>,
) : (String) -> Unit {

    override fun invoke(newValue: String) {
        // an edited URL clears the previous error
        errorMessageState.value = null
        urlState.value = newValue
    }
}
