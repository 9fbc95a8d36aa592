/*
 * Handles a tap on the troubleshooting text. If copyButtonHovered places the offset on the copy
 * button according to the latest layout, it cancels any pending login, starts a new one and copies
 * the returned token to the clipboard.
 */
package compose.views.settings.components

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextLayoutResult
import com.jetbrains.toolbox.accounts.JetBrainsAccountProvider
import components.CopyToClipboardScope

internal class TroubleshootingCopyHandler(
    private val troubleshootText: AnnotatedString,
    private val jba: JetBrainsAccountProvider,
    private val copyToClipboardScope: CopyToClipboardScope,
    private val layoutResult: MutableState<TextLayoutResult?>
) : (Offset) -> Unit {

    override fun invoke(offset: Offset) {
        if (copyButtonHovered(layoutResult.value, troubleshootText, offset)) {
            jba.cancelLogin()
            val token = jba.initiateLogin(true)
            copyToClipboardScope.copy(token)
        }
    }
}
