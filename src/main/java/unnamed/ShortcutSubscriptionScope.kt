/*
 * Records each shortcut registered on the window in a caller-supplied mutable list, so that list
 * can later be handed to the disposer that removes them.
 */
package unnamed

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.nativeKeyCode

import compose.ApplicationWindow
import compose.Shortcut
import compose.navigation.Hotkey

class ShortcutSubscriptionScope(private val shortcuts: MutableList<Shortcut>, private val window: ApplicationWindow) {
    fun addShortcut(key: Key, onPreviewEvent: Boolean = true, action: () -> Unit) {
        // The Compose key is turned into a Hotkey through its native key code.
        shortcuts.add(window.addShortcut(Hotkey(key.nativeKeyCode), onPreviewEvent, action))
    }

    fun addShortcut(hotkey: Hotkey, onPreviewEvent: Boolean = true, action: () -> Unit) {
        shortcuts.add(window.addShortcut(hotkey, onPreviewEvent, action))
    }
}
