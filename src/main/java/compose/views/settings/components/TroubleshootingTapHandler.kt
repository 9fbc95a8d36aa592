/*
 * Listens for taps on the troubleshooting text and passes each tap position to one
 * TroubleshootingCopyHandler, built once per detection run.
 */
package compose.views.settings.components

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextLayoutResult

import com.jetbrains.toolbox.accounts.JetBrainsAccountProvider

import components.CopyToClipboardScope

/**
 * detectTapGestures suspends until the enclosing pointerInput block is cancelled.
 */
internal suspend fun PointerInputScope.TroubleshootingTapHandler(
    troubleshootText: AnnotatedString,
    jba: JetBrainsAccountProvider,
    scope: CopyToClipboardScope,
    layoutResult: MutableState<TextLayoutResult?>,
) = detectTapGestures(
    onTap = TroubleshootingCopyHandler(troubleshootText, jba, scope, layoutResult),
)
