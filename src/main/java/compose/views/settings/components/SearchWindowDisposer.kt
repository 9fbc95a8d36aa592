/*
 * Disposal callback for a disposable effect that removes the window's default key action for
 * KeyEventType.Unknown and detaches the stored window listener.
 */
package compose.views.settings.components

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.KeyEventType
import compose.ApplicationWindow
import java.awt.event.WindowListener

@Suppress("unused")
class SearchWindowDisposer(
    private val window: ApplicationWindow,
    private val windowListenerDelegate: MutableState<WindowListener?>,
) : DisposableEffectResult {
    override fun dispose() {
        window.defaultKeyAction.remove(KeyEventType.Unknown)
        // The listener is read when dispose runs. Nothing is removed if the window property is
        // null.
        window.window?.removeWindowListener(windowListenerDelegate.value)
    }
}
