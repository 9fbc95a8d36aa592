/*
 * Turns a key press into the start of a search. When the field is unfocused and the key is a plain
 * letter or digit, it logs the attempt, puts that character into the field and requests activation
 * as user input.
 */
package compose.views.settings.components

import androidx.compose.runtime.MutableState
import androidx.compose.ui.awt.awtEvent
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import com.jetbrains.toolbox.fus.FusEnums.UIGenerator

@Suppress("unused")
internal class SearchKeyHandler(
    private val logSearchAttempt: () -> Unit,
    private val onValueChange: (TextFieldValue) -> Unit,
    private val activate: (Boolean, UIGenerator) -> Unit,
    private val isFocusedDelegate: MutableState<Boolean>,
) : (KeyEvent) -> Boolean {
    override fun invoke(keyEvent: KeyEvent): Boolean {
        val event = keyEvent.awtEvent
        // Typing a plain letter or digit while the field is unfocused starts a search with that character
        if (!isFocusedDelegate.value && !event.isMetaDown && !event.isControlDown && event.keyChar.isLetterOrDigit()) {
            logSearchAttempt()
            // TextRange(1) puts the caret after the single character, so typing continues after
            // it.
            onValueChange(TextFieldValue(text = event.keyChar.toString(), selection = TextRange(1)))
            activate(true, UIGenerator.USER_INPUT)
            // Returning true marks the event as consumed.
            return true
        }

        // Returning false lets other key handlers process the event.
        return false
    }
}
