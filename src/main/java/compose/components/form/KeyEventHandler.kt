/*
 * Turns each key event into shortcut text and shows it in state. The text is reported through
 * onValueChange only on a key press.
 */
package compose.components.form

import androidx.compose.runtime.MutableState
import androidx.compose.ui.awt.awtEvent
import androidx.compose.ui.input.key.KeyEvent
import java.awt.event.KeyEvent as AwtKeyEvent

internal class KeyEventHandler(
  private val onValueChange: (String) -> Unit,
  private val value: String,
  private val state: MutableState<String>,
) : (KeyEvent) -> Boolean {
  override fun invoke(event: KeyEvent): Boolean {
    val awtEvent = event.awtEvent
    val combinedShortcut = convertToShortcut(awtEvent)
    state.value = combinedShortcut
    // Only a key press counts, and only if it is an action key or has a defined character.
    if (awtEvent.id == AwtKeyEvent.KEY_PRESSED && (awtEvent.isActionKey || awtEvent.keyChar != AwtKeyEvent.CHAR_UNDEFINED)) {
      onValueChange(state.value)
    }
    // Empty shortcut text falls back to the value the handler was given.
    if (state.value.isEmpty()) {
      state.value = value
    }
    return true
  }
}
