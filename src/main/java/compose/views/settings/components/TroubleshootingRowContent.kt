/*
 * Places the troubleshooting text inside a CopyToClipboard container whose enabled flag comes from
 * copyButtonEnabledState, forwarding each state holder unchanged to the copy button content.
 */
package compose.views.settings.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextLayoutResult

import com.jetbrains.toolbox.accounts.JetBrainsAccountProvider

import components.CopyToClipboard

@Composable
internal fun RowScope.TroubleshootingRowContent(
    copyButtonEnabledState: MutableState<Boolean>,
    troubleshootText: AnnotatedString,
    layoutResult: MutableState<TextLayoutResult?>,
    color: MutableState<Color>,
    linkHoverColor: Color,
    cursor: MutableState<PointerIcon>,
    linkColor: Color,
    jba: JetBrainsAccountProvider,
) = CopyToClipboard(copyButtonEnabledState.value) {
    // Inside the trailing lambda, this is the CopyToClipboardScope, passed on so taps can reach
    // the copy action; reading copyButtonEnabledState.value above makes the row recompose when the
    // flag changes.
    TroubleshootingCopyButtonContent(
        this,
        troubleshootText,
        layoutResult,
        color,
        linkHoverColor,
        cursor,
        copyButtonEnabledState,
        linkColor,
        jba,
    )
}
