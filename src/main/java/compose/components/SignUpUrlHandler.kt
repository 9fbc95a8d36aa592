/*
 * Opens a sign-up URL through OS integration, then reports it to the callback, always tagged as a
 * mouse-generated UI event.
 */
package compose.components

import com.jetbrains.toolbox.OSIntegrationManager
import com.jetbrains.toolbox.fus.FusEnums.UIGenerator

private class SignUpUrlHandler(
    private val osIntegration: OSIntegrationManager,
    private val onSignUp: (UIGenerator) -> Unit
) : (String) -> Unit {
    override fun invoke(url: String) {
        osIntegration.openUrl(url)
        onSignUp(UIGenerator.MOUSE)
    }
}
