/*
 * Renders the troubleshooting text as a clickable Text inside a copy-to-clipboard scope and wires
 * its pointer events to small handler objects that share the caller's mutable state holders. The
 * layout handler writes each new text layout into layoutResult. The hover and tap handlers receive
 * that same holder, so they read the latest layout when an event arrives, and its value is null
 * until the first layout. The pointer icon always follows cursor.value, and the same cursor state
 * is handed to the move and exit handlers.
 */
package compose.views.settings.components

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerMoveFilter
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextLayoutResult

import com.jetbrains.toolbox.accounts.JetBrainsAccountProvider

import components.CopyToClipboardScope

import compose.jewel.cursor

@OptIn(ExperimentalComposeUiApi::class)
@Composable
internal fun TroubleshootingCopyButtonContent(
    scope: CopyToClipboardScope,
    troubleshootText: AnnotatedString,
    layoutResult: MutableState<TextLayoutResult?>,
    color: MutableState<Color>,
    linkHoverColor: Color,
    cursor: MutableState<PointerIcon>,
    copyButtonEnabledState: MutableState<Boolean>,
    linkColor: Color,
    jba: JetBrainsAccountProvider,
) {
    // The first argument of pointerMoveFilter is its onMove callback. Each handler is wrapped in
    // remember with its inputs as keys, so a new instance is built only when one of those holders
    // or colors changes.
    Text(
        text = troubleshootText,
        modifier =
            Modifier.cursor(cursor.value)
                .pointerMoveFilter(
                    remember(
                        layoutResult,
                        troubleshootText,
                        color,
                        linkHoverColor,
                        cursor,
                        copyButtonEnabledState,
                        linkColor,
                    ) {
                        TroubleshootingHoverHandler(
                            troubleshootText,
                            linkHoverColor,
                            linkColor,
                            layoutResult,
                            color,
                            cursor,
                            copyButtonEnabledState,
                        )
                    },
                    onExit = remember(cursor) { TroubleshootingCursorReset(cursor) },
                )
                .pointerInput(troubleshootText.text) {
                    // Keyed on the plain string, so the tap detector is cancelled and restarted
                    // with fresh arguments whenever the text content changes.
                    TroubleshootingTapHandler(troubleshootText, jba, scope, layoutResult)
                },
        onTextLayout = remember(layoutResult) { TroubleshootingLayoutHandler(layoutResult) },
    )
}
