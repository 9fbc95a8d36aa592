/*
 * Removes each stored shortcut from the window when the Compose disposable effect that returned
 * this result is disposed.
 */
package unnamed

import androidx.compose.runtime.DisposableEffectResult

import compose.ApplicationWindow
import compose.Shortcut

class DisposableShortcutSubscriptionOnDispose(private val shortcuts: List<Shortcut>, private val window: ApplicationWindow) : DisposableEffectResult {
    override fun dispose() {
        for (shortcut in shortcuts) {
            window.removeShortcut(shortcut)
        }
    }
}
