/*
 * Wraps the kit's buttons, inputs, radio buttons, dividers and dropdowns into catalogue controls.
 * The toggle, radio, input fields and the menu with a selection keep their value in remembered
 * state, so they work without a caller holding it. One private extension maps Severity to a theme
 * colour, and SeverityBorder and MenuDropdown are shared by the fields and menus.
 */
package compose.views

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.LocalContentColor
import androidx.compose.material.MaterialTheme
import androidx.compose.material.RadioButtonDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.jetbrains.toolbox.demo.LocalI18n

import jewel.ButtonWithContent
import jewel.DropdownItem
import jewel.Dropdown
import jewel.Input
import jewel.Label
import jewel.icons.AllIcons
import jewel.icons.Icon
import jewel.icons.icon.Expand
import jewel.unit

import unnamed.BORDER_COLOR
import unnamed.DIVIDER_COLOR
import unnamed.WARNING_TEXT_COLOR

import androidx.compose.material.Divider as MaterialDivider
import androidx.compose.material.Icon as MaterialIcon
import androidx.compose.material.RadioButton as MaterialRadioButton
import jewel.Button as JewelButton

// The controls of the kitchen sink (the debug catalogue), drawn with the widget kit. A severity tints a control.

enum class Severity { Normal, Outline, Accent, Danger, Disabled, Warning, Success, Error }

/**
 * Accent maps to the primary colour, Danger and Error to the error colour, Warning to the warning
 * text colour and Success to a fixed colour; Normal, Outline and Disabled keep the current content
 * colour.
 */
private val Severity.color: Color
    @Composable get() = when (this) {
        Severity.Accent -> MaterialTheme.colors.primary
        Severity.Danger, Severity.Error -> MaterialTheme.colors.error
        Severity.Warning -> WARNING_TEXT_COLOR.current
        Severity.Success -> Color(0xFF5FB865)
        else -> LocalContentColor.current
    }

// A message id of the program's translations, shown translated.
@Composable
fun stringResource(key: String): String = LocalI18n.current.tr(key)

// The kit's icon with this name, if there is one.
fun Icon.byName(name: String): ImageVector? = AllIcons.firstOrNull { it.name.equals(name, ignoreCase = true) }

@Composable
fun Button(text: String, icon: ImageVector? = null, enabled: Boolean = true, severity: Severity = Severity.Normal, onClick: () -> Unit) {
    // Disabled severity disables the button whatever enabled says.
    val isEnabled = enabled && severity != Severity.Disabled
    if (icon == null) {
        // Without an icon, only Accent and Danger change the kit button; with one, the text itself
        // is tinted by the severity colour.
        JewelButton(text, onClick, enabled = isEnabled, primary = severity == Severity.Accent, danger = severity == Severity.Danger)
    } else {
        ButtonWithContent(onClick, enabled = isEnabled) {
            MaterialIcon(icon, text, Modifier.padding(end = 0.5.unit))
            Text(text, color = severity.color)
        }
    }
}

// A button that stays pressed until it is clicked again.
@Composable
fun ToggleButton(
    text: String,
    selected: Boolean = false,
    severity: Severity = Severity.Normal,
    number: Boolean = false,
    onToggle: (Boolean) -> Unit = {},
) {
    // selected only seeds the state on first composition; after that the button keeps its own
    // value.
    var on by remember { mutableStateOf(selected) }
    val style = MaterialTheme.typography.body2.let { if (number) it.copy(fontFamily = FontFamily.Monospace) else it }
    // A 1 dp border is always drawn, transparent for Normal, so the size doesn't depend on
    // severity.
    Box(Modifier.border(1.dp, if (severity == Severity.Normal) Color.Transparent else severity.color, MaterialTheme.shapes.small)) {
        // Flips the state first, then reports the new value; the primary look marks the on state.
        JewelButton(text, { on = !on; onToggle(on) }, contentStyle = style, primary = on)
    }
}

@Composable
fun RadioButton(text: String, selected: Boolean = false, padding: Dp = 0.dp, severity: Severity = Severity.Normal) {
    // Each click flips checked, so a checked button can be unchecked and no group is involved.
    var checked by remember { mutableStateOf(selected) }
    Row(Modifier.padding(horizontal = padding), verticalAlignment = Alignment.CenterVertically) {
        // For a non-Normal severity, the same colour is used for both the selected and the
        // unselected circle.
        MaterialRadioButton(
            checked,
            { checked = !checked },
            colors = if (severity == Severity.Normal) RadioButtonDefaults.colors() else RadioButtonDefaults.colors(severity.color, severity.color),
        )
        Text(text, color = if (severity == Severity.Normal) Color.Unspecified else severity.color)
    }
}

@Composable
fun Divider(padding: Dp) {
    MaterialDivider(Modifier.padding(vertical = padding), color = DIVIDER_COLOR.current)
}

@Composable
fun FieldLabel(text: String) {
    Label(text)
}

// A field outlined in its severity's colour.
@Composable
private fun SeverityBorder(severity: Severity, modifier: Modifier = Modifier, content: @Composable () -> Unit) {
    val color = if (severity == Severity.Normal) BORDER_COLOR.current else severity.color
    Box(modifier.border(1.dp, color, MaterialTheme.shapes.small).padding(horizontal = 1.unit)) { content() }
}

@Composable
fun SearchField(placeholder: String, modifier: Modifier = Modifier) {
    var text by remember { mutableStateOf("") }
    // The text stays local and is never reported to a caller.
    Input(text, modifier, onChange = { text = it }, placeholder = placeholder)
}

@Composable
fun TextField(placeholder: String? = null, severity: Severity = Severity.Normal) {
    var text by remember { mutableStateOf("") }
    SeverityBorder(severity) {
        // Only Error also marks the input as an error; other severities change just the border
        // colour.
        Input(text, onChange = { text = it }, placeholder = placeholder, isError = severity == Severity.Error)
    }
}

// A field holding a list: the values are typed apart by commas and shown one by one below.
@Composable
fun ListField(modifier: Modifier = Modifier) {
    var text by remember { mutableStateOf("") }
    Column(modifier) {
        Input(text, onChange = { text = it })
        Row(horizontalArrangement = Arrangement.spacedBy(1.unit)) {
            // Splits on commas, trims and drops empty pieces: "a, b,,c " shows a, b and c.
            text.split(',').map { it.trim() }.filter { it.isNotEmpty() }.forEach { Label(it) }
        }
    }
}

object NumberField {
    /**
     * The symbol is drawn right after the input.
     */
    enum class Unit(val symbol: String) { Point("pt"), Angle("°") }
}

@Composable
fun NumberField(unit: NumberField.Unit, severity: Severity = Severity.Normal) {
    var text by remember { mutableStateOf("0") }
    SeverityBorder(severity) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Box(Modifier.width(10.unit)) {
                // An edit is kept only if every character is a digit, '.' or '-'; otherwise the
                // old text stays. The number's form isn't checked, so "1-.2" and an empty field
                // are both accepted.
                Input(text, onChange = { value -> if (value.all { it.isDigit() || it == '.' || it == '-' }) text = value })
            }
            Text(unit.symbol)
        }
    }
}

// Text shown as in a text area; with a severity it reads as a status in that colour.
@Composable
fun TextArea(text: String, modifier: Modifier = Modifier, severity: Severity? = null) {
    // A null severity draws the Normal border and leaves the text colour unspecified.
    SeverityBorder(severity ?: Severity.Normal, modifier) {
        Text(text, Modifier.padding(vertical = 0.5.unit), color = severity?.color ?: Color.Unspecified)
    }
}

data class MenuItem(val text: String, val icon: String)

// A drop-down menu showing the chosen item (or only an icon) until another one is picked.
@Composable
fun Menu(selected: MenuItem, items: List<MenuItem>, onSelect: (MenuItem) -> Unit) {
    /**
     * selected seeds the shown item once; a pick updates it before onSelect is called.
     */
    var current by remember { mutableStateOf(selected) }
    MenuDropdown(items, { current = it; onSelect(it) }) {
        // The icon is looked up by name, ignoring case; an unknown name shows the text alone.
        Icon.byName(current.icon)?.let { MaterialIcon(it, current.text, Modifier.padding(end = 0.5.unit)) }
        Text(current.text)
    }
}

@Composable
fun Menu(icon: ImageVector?, items: List<MenuItem>, onSelect: (MenuItem) -> Unit) {
    MenuDropdown(items, onSelect) {
        // With a null icon, the anchor shows only the expand arrow.
        icon?.let { MaterialIcon(it, null) }
    }
}

@Composable
private fun MenuDropdown(items: List<MenuItem>, onSelect: (MenuItem) -> Unit, anchor: @Composable () -> Unit) {
    // Each MenuItem is its own dropdown value, so onSelect receives the item itself.
    Dropdown(items.map { DropdownItem(it.text, it) }, onSelect) {
        SeverityBorder(Severity.Normal) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                anchor()
                Spacer(Modifier.width(0.5.unit))
                MaterialIcon(Icon.Expand, null)
            }
        }
    }
}
