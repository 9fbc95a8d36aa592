/*
 * Builds a demo screen that stacks one sample of each UI control variant, so their looks and
 * states can be checked side by side. KitchenSink places Controls and then Pieces inside a View.
 * Field wraps each sample in its own full-width row. The only state in Controls is one checkbox
 * flag, which the enabled and the disabled checkbox both read.
 */
package compose.views

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import components.layout.View

import jewel.Checkbox
import jewel.getUnit
import jewel.icons.Icon

import java.util.Date

/**
 * Composes Controls first and Pieces second, so the control samples come before Pieces inside the
 * View.
 */
@Composable
fun KitchenSink() {
    View {
        Controls()
        Pieces()
    }
}

/**
 * Adds the padding above and below the row, defaulting to getUnit(1). Filling the width lets
 * children that use Modifier.weight take the space left in the row.
 */
@Composable
private fun Field(
    padding: Dp = getUnit(1),
    content: @Composable RowScope.() -> Unit
) {
    // Content is aligned to the start and top, so rows holding several items keep them
    // left-aligned rather than spread out.
    Row(
        modifier = Modifier.padding(vertical = padding).fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        content()
    }
}

@Composable
internal fun Controls() {
    Field {
        Button("normal button") {}
    }
    Field {
        Button("disabled button", null, false) {}
    }
    Field {
        Button("secondary button", severity = Severity.Outline) {}
    }
    Field {
        Button("normal accent button", severity = Severity.Accent) {}
    }
    Field {
        Button("normal danger button", severity = Severity.Danger) {}
    }
    Field {
        Button("disabled button", severity = Severity.Disabled) {}
    }
    Field {
        ToggleButton("toggle")
    }
    Field {
        ToggleButton("alt toggle", selected = true)
    }
    Field {
        ToggleButton("warn toggle", severity = Severity.Warning)
    }
    Field {
        // The label is the current epoch time in milliseconds as a decimal string. It is rebuilt
        // on each recomposition, so 1234 ms would read "1234".
        ToggleButton("%d".format(Date().time), number = true, selected = true)
    }
    Field {
        Button("+") {}
    }
    Field {
        ToggleButton("b") {}
    }
    Field {
        Button("i") {}
    }
    Field {
        Divider(getUnit(1))
    }
    Field {
        // weight(1f, true) with fill set makes the field take all the width left in the row. It is
        // only reachable because Field hands content a RowScope receiver.
        SearchField("search field", Modifier.weight(1f, true))
    }

    // remember keeps the flag across recompositions; without it each recomposition would reset the
    // checkbox to unchecked.
    val checkboxState = remember { mutableStateOf(false) }

    Field {
        // The callback is remembered per checkboxState, so the same lambda instance is passed on
        // each recomposition.
        Checkbox(
            "",
            checkboxState.value,
            remember(checkboxState) {
                { checkboxState.value = it }
            })
    }

    Field {
        // Reads the same flag but has a no-op callback and is disabled, so it mirrors the first
        // checkbox without changing it.
        Checkbox("", checkboxState.value, {}, enabled = false)
    }

    Field {
        RadioButton("btn")
    }
    Field {
        RadioButton(stringResource("btn wrapped"), selected = true)
    }
    // All three radio buttons share one row. Their selection comes only from the fixed selected
    // arguments and is not tied to any state.
    Field {
        RadioButton(stringResource("radio group"))
        RadioButton("alt btn", padding = 8.dp, selected = true)
        RadioButton(stringResource("warn radio btn"), severity = Severity.Warning)
    }
    Field {
        ListField(Modifier.weight(1f, true))
    }
    Field {
        TextField(severity = Severity.Warning, placeholder = "expected value")
    }
    Field {
        NumberField(NumberField.Unit.Point, severity = Severity.Success)
    }
    Field {
        NumberField(NumberField.Unit.Point, severity = Severity.Warning)
    }
    Field {
        NumberField(NumberField.Unit.Angle, severity = Severity.Success)
    }
    Field {
        NumberField(NumberField.Unit.Angle, severity = Severity.Warning)
    }
    Field {
        TextArea("single-line rendering", Modifier.weight(1f, true))
    }
    Field {
        TextArea("status text", Modifier.weight(1f, true), severity = Severity.Normal)
    }
    Field {
        TextArea("success text", Modifier.weight(1f, true), severity = Severity.Success)
    }
    Field {
        TextArea("warning text", Modifier.weight(1f, true), severity = Severity.Warning)
    }
    Field {
        TextArea("error text", Modifier.weight(1f, true), severity = Severity.Error)
    }
    Field {
        Menu(MenuItem(stringResource("AA"), "align"),
            listOf(MenuItem(stringResource("BB"), "align"))) {}
    }
    Field {
        Menu(Icon.byName("align"), listOf()) {}
    }
    Field {
        Menu(MenuItem(stringResource("CC"), "align"), listOf()) {}
    }
    Field {
        FieldLabel(stringResource("field with label"))
    }
}
