/*
 * Wraps Material controls into the kit's form widgets: a labelled checkbox, a bare switch, and a
 * radio group built from RadioItem entries. In both the checkbox and the radio rows the click
 * handling sits on the row's modifier, and the inner Material control gets a null callback. A
 * click on the label or on the box therefore goes through the same handler, and the control itself
 * only draws the state.
 */
package jewel

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material.MaterialTheme
import androidx.compose.material.RadioButton
import androidx.compose.material.RadioButtonDefaults
import androidx.compose.material.Switch
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import unnamed.SECONDARY_TEXT_COLOR

@Composable
fun Checkbox(label: String, checked: Boolean, onCheckedChange: (Boolean) -> Unit, modifier: Modifier = Modifier, enabled: Boolean = true) {
    // toggleable makes the whole row the hit area and reports the flipped value to
    // onCheckedChange; enabled = false disables the row and greys the box together.
    Row(
        modifier.toggleable(checked, enabled = enabled, role = Role.Checkbox, onValueChange = onCheckedChange),
        Arrangement.Start, Alignment.CenterVertically
    ) {
        // A null onCheckedChange stops the box from taking clicks itself, so the row's toggle is
        // the only handler.
        androidx.compose.material.Checkbox(checked, null, enabled = enabled)
        Text(label, Modifier.padding(start = 1.unit), style = MaterialTheme.typography.body2)
    }
}

@Composable
fun Toggle(value: Boolean, onChange: (Boolean) -> Unit) {
    // The caller's value and callback go straight to the Material switch, with no label and no
    // extra row.
    Switch(value, onChange)
}

/**
 * When color is set it tints both the selected dot and the label; a null description leaves out
 * the second line.
 */
data class RadioItem<T>(val label: String, val value: T, val description: String? = null, val color: Color? = null)

// One radio button a line, each with its optional description below.
@Composable
fun <T> RadioButtonGroup(items: List<RadioItem<T>>, selected: T?, modifier: Modifier = Modifier, onSelect: (T) -> Unit) {
    Column(modifier, Arrangement.spacedBy(1.unit)) {
        for (item in items) {
            // An item counts as selected when its value == selected. With selected null, no item
            // is marked unless one has a null value, and items with equal values all show as
            // selected together.
            Row(
                Modifier.selectable(item.value == selected, role = Role.RadioButton) { onSelect(item.value) },
                Arrangement.Start, Alignment.Top
            ) {
                val color = item.color ?: MaterialTheme.colors.secondary
                RadioButton(item.value == selected, null, colors = RadioButtonDefaults.colors(selectedColor = color))
                Column(Modifier.padding(start = 1.unit)) {
                    // Color.Unspecified lets the text take its colour from the style and the
                    // current content colour.
                    Text(item.label, color = item.color ?: Color.Unspecified, style = MaterialTheme.typography.body2)
                    item.description?.let { Text(it, color = SECONDARY_TEXT_COLOR.current, style = MaterialTheme.typography.body2) }
                }
            }
        }
    }
}
