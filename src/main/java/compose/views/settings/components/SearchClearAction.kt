package compose.views.settings.components

import androidx.compose.ui.text.input.TextFieldValue

/**
 * Clears the search field by passing an empty value to [onValueChange].
 */
internal class SearchClearAction(
    private val onValueChange: (TextFieldValue) -> Unit
) {
    internal operator fun invoke() {
        onValueChange(TextFieldValue(""))
    }
}
