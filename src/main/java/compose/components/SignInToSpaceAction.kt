/*
 * Validates the entered Space URL and connects through the service manager, reporting progress and
 * errors through shared Compose states. The signing-in and error states are reset first. A blank
 * URL, or one matching an already signed-in account, stops with a translated error before
 * signing-in is set. Success fires the sign-in callback and marks login as started. An
 * InvalidUrlException clears signing-in and shows the exception's error text.
 */
package compose.components

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.jetbrains.toolbox.InvalidUrlException
import com.jetbrains.toolbox.datamodel.ServiceConfig
import com.jetbrains.toolbox.datamodel.SpaceServiceConfig
import com.jetbrains.toolbox.datamodel.SpaceServiceInstance
import com.jetbrains.toolbox.fus.FusEnums.UIGenerator
import com.jetbrains.toolbox.manager.ServiceManager
import org.xnap.commons.i18n.I18n

private val strings = decryptStrings("");

private suspend fun signInToSpace(
    i18n: I18n,
    loggedAccounts: State<List<SpaceServiceInstance>>,
    serviceManager: ServiceManager,
    onSignIn: (UIGenerator) -> Unit,
    eventGenerator: UIGenerator,
    signingInState: MutableState<Boolean>,
    errorMessageState: MutableState<String?>,
    urlState: MutableState<String>,
    loginStarted: MutableState<Boolean>
) {
    setSigningIn(signingInState, false)
    setErrorMessage(errorMessageState, null)

    if (getUrl(urlState).isBlank()) {
        setErrorMessage(errorMessageState, i18n.tr(strings[2]))
        return
    }

    // Refuse URLs that match an account which is already signed in
    val existingAccount = loggedAccounts.value.any {
        // This is a case-insensitive substring test, so "TEAM" counts as a match for any account
        // whose instance URL contains "team".
        it.instanceUrl.contains(getUrl(urlState), ignoreCase = true)
    }
    if (existingAccount) {
        setErrorMessage(errorMessageState, i18n.tr(strings[3]))
        return
    }

    setSigningIn(signingInState, true)

    var errorMessage: String?
    try {
        val config: ServiceConfig = SpaceServiceConfig(getUrl(urlState))
        serviceManager.connect(strings[0], config)
        onSignIn(eventGenerator)
        setLoginStarted(loginStarted, true)
        errorMessage = null
    } catch (e: InvalidUrlException) {
        setSigningIn(signingInState, false)
        // Only InvalidUrlException is caught here; any other exception from connect or onSignIn
        // propagates with signing-in still true.
        errorMessage = e.error.text
    }

    setErrorMessage(errorMessageState, errorMessage)
}
