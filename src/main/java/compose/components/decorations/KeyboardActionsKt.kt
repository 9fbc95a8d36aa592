package compose.components.decorations

import androidx.compose.foundation.focusable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.awt.awtEvent
import androidx.compose.ui.composed
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.nativeKeyCode
import androidx.compose.ui.input.key.onPreviewKeyEvent

/**
 * Desktop variant: uses [onPreviewKeyEvent] with the native key codes of
 * [Key.Enter] and [Key.Escape] to run [onEnter] and [onEscape].
 *
 * Focus is requested via a [FocusRequester], and [focusable] makes the element focusable.
 */
fun Modifier.keyboardActions(
    onEnter: (() -> Unit)? = null,
    onEscape: (() -> Unit)? = null,
    enabled: Boolean = true,
): Modifier = composed {
    val focusRequester = remember { FocusRequester() }

    // Request focus once when the element is first composed.
    LaunchedEffect(Unit) {
        focusRequester.requestFocus()
    }

    this
        .focusRequester(focusRequester)
        .focusable(enabled = enabled)
        .onPreviewKeyEvent { event ->
            val awt = event.awtEvent
            // Only key presses are handled.
            if (awt.id != java.awt.event.KeyEvent.KEY_PRESSED) return@onPreviewKeyEvent false
            when (awt.extendedKeyCode) {
                // Enter
                Key.Enter.nativeKeyCode -> {
                    if (onEnter != null) {
                        focusRequester.freeFocus()
                        onEnter()
                        return@onPreviewKeyEvent true
                    }
                }
                // Escape
                Key.Escape.nativeKeyCode -> {
                    if (onEscape != null) {
                        focusRequester.freeFocus()
                        onEscape()
                        return@onPreviewKeyEvent true
                    }
                }
            }
            false
        }
}
