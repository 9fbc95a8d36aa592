/*
 * Draws a read-only form entry: a label, its value as selectable text and optional secondary help.
 */
package compose.components.form

import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import compose.components.decorations.SecondaryText
import jewel.Label

object FormContent {
    // A read-only entry: its label, the value ([key]) and optional help.
    @Composable
    fun Keyed(label: String, help: String?, key: String) {
        Column {
            Label(label)
            // Wrapped in a selection container, so the value can be selected and copied.
            SelectableValue(key)
            help?.let { SecondaryText(it) }
        }
    }
}

@Composable
private fun SelectableValue(text: String) = androidx.compose.foundation.text.selection.SelectionContainer { androidx.compose.material.Text(text) }
