/*
 * Shows a dialog where the user enters a URL and signs in to the `space` service. The confirm
 * action starts a coroutine on the service manager that marks the dialog as loading, calls
 * `signIn`, then reports the UI generator to `onSignIn`, or shows the exception message on
 * failure. Label texts come from string tables that `decodeStrings` builds once when the file's
 * top-level values are initialised. After the first composition, the input field receives focus.
 */
package compose.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import com.jetbrains.toolbox.accounts.space
import com.jetbrains.toolbox.demo.LocalAccountManager
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalOsIntegration
import com.jetbrains.toolbox.demo.LocalServiceManager
import com.jetbrains.toolbox.fus.FusEnums
import com.jetbrains.toolbox.manager.space
import compose.components.decorations.FadeInOut
import jewel.Input
import jewel.unit
import kotlinx.coroutines.launch

/**
 * Thirteen slots filled from two blobs; only indices 3, 4 and 6 are read in the dialog.
 */
private val strings: Array<String> = decodeStrings(
    13, intArrayOf(115, 46, 12, 68, 98, 127, 82),
    Triple("", 8, 120),
    Triple("", 33, 25)
)

/**
 * Only entry 0 is read, as the sign-up link text.
 */
private val signUpStrings: Array<String> = decodeStrings(
    3, intArrayOf(99, 14, 41, 41, 56, 75, 14),
    Triple("", 80, 31)
)

/**
 * Entry 3 is the input placeholder.
 */
private val contentStrings: Array<String> = decodeStrings(
    10, intArrayOf(45, 58, 93, 105, 83, 70, 98),
    Triple("", 24, 80),
    Triple("", 27, 80)
)

// Each blob holds length-prefixed segments; the first segment's length is given separately.
private fun decodeStrings(size: Int, keys: IntArray, vararg blobs: Triple<String, Int, Int>): Array<String> {
    // Slots start as empty strings, so any slot no segment reaches still holds a value.
    val result = Array(size) { "" }
    // The index carries across blobs, so the second blob's segments fill the slots after the first
    // blob's.
    var index = 0
    for ((text, firstLength, key) in blobs) {
        var length = firstLength
        var start = 0
        while (true) {
            // The end is clamped to the text length, so a length past the end takes the rest of
            // the text.
            result[index++] = decode(key, text.substring(start, minOf(start + length, text.length)).toCharArray(), keys)
            start += length
            if (start >= text.length) break
            // The character after each segment gives the next segment's length. For example, with
            // firstLength 4 and text[4].code 3, the segments are text[0..3] and text[5..7].
            length = text[start].code
            start++
        }
    }
    return result
}

/**
 * Each character is XORed with key xor keys[i % 7], so `keys` needs at least seven entries.
 */
private fun decode(key: Int, chars: CharArray, keys: IntArray): String {
    // A one-character segment is XORed with keys[6] first, which gives a total mask of key xor
    // keys[0] xor keys[6].
    if (chars.size == 1) {
        chars[0] = (chars[0].code xor keys[6]).toChar()
    }
    for (i in chars.indices) {
        chars[i] = (chars[i].code xor (key xor keys[i % 7])).toChar()
    }
    return String(chars).intern()
}

@Composable
fun SignInToSpaceDialog(
    onSignIn: (FusEnums.UIGenerator) -> Unit,
    onSignUp: (FusEnums.UIGenerator) -> Unit,
    onCancel: () -> Unit
) {
    val serviceManager = LocalServiceManager.current
    val osIntegration = LocalOsIntegration.current
    val i18n = LocalI18n.current
    val focusRequester = remember { FocusRequester() }
    var urlState by remember { mutableStateOf("") }
    var signingInState by remember { mutableStateOf(false) }
    var loginStarted by remember { mutableStateOf(false) }
    var errorMessageState by remember { mutableStateOf<String?>(null) }
    val loggedAccounts = serviceManager.space.serviceInstances.collectAsState()
    // Collected as state so the dialog recomposes whenever the auth state changes.
    val auth = LocalAccountManager.current.space.authState.collectAsState()
    Dialog(
        i18n.tr(strings[4]),
        { generator: FusEnums.UIGenerator ->
            serviceManager.launch {
                // While this is true, the confirm button is disabled, which blocks a second
                // concurrent sign-in.
                signingInState = true
                errorMessageState = null
                try {
                    loginStarted = true
                    serviceManager.space.signIn(urlState)
                    // Reached only if `signIn` returns without throwing.
                    onSignIn(generator)
                } catch (e: Exception) {
                    // Resetting this stops the null-auth check in the content from cancelling the
                    // dialog after a failure.
                    loginStarted = false
                    // If the exception has no message, the error stays null and the default label
                    // shows again.
                    errorMessageState = e.message?.let { i18n.tr(it) }
                } finally {
                    // Clears the loading state on both the success and failure paths.
                    signingInState = false
                }
            }
        },
        Modifier,
        !signingInState,
        i18n.tr(strings[6]),
        i18n.tr(strings[3]),
        { onCancel() },
        {
            TaggedText(i18n.tr(signUpStrings[0]), Modifier, { _: String ->
                osIntegration.openSignUpPage()
                // The sign-up link always reports the MOUSE generator.
                onSignUp(FusEnums.UIGenerator.MOUSE)
            })
        }
    ) {
        // Runs on every recomposition while a login is in progress, so a null auth state closes
        // the dialog.
        if (auth.value == null && loginStarted) {
            onCancel()
        }
        Column {
            Box {
                // Loading, error and default label fade on mutually exclusive conditions while
                // signing in clears the error.
                FadeInOut(signingInState) {
                    SignInLoadingContent(i18n)(this)
                }
                FadeInOut(errorMessageState != null) {
                    BasicText(errorMessageState.orEmpty())
                }
                FadeInOut(!signingInState && errorMessageState == null) {
                    signInToSpaceDialogLabel(i18n)()
                }
            }
            Spacer(Modifier.height(0.75.unit))
            // Editing the URL clears the error, which removes both the message and the error
            // styling.
            Input(
                urlState,
                Modifier.focusRequester(focusRequester),
                onChange = {
                    errorMessageState = null
                    urlState = it
                },
                placeholder = contentStrings[3],
                isError = errorMessageState != null
            )
        }
    }
    // The Unit key makes this run once on entry, focusing the input.
    LaunchedEffect(Unit) {
        focusRequester.requestFocus()
    }
}
