/*
 * Suspends for delayMillis, then passes value and the text field's text to the callback.
 */
package jewel

import androidx.compose.ui.text.input.TextFieldValue
import kotlinx.coroutines.delay

internal suspend fun fireAfterDelay(
    delayMillis: Long,
    fireOnInputEvent: (String, String) -> Unit,
    value: String,
    textFieldValue: TextFieldValue
) {
    delay(delayMillis)

    fireOnInputEvent(value, textFieldValue.text)
}
