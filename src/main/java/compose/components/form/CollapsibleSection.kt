/*
 * Renders a titled collapsible section in two forms: the first overload keeps its own saveable
 * open/closed flag and passes a toggling click handler to the second, which takes the flag and
 * click handler from its caller and draws a CollapsibleColumn with the section body in a padded
 * Column.
 */
package compose.components.form

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.material.LocalContentColor
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier

import com.jetbrains.toolbox.fus.FusEnums.UIGenerator

import compose.components.layout.CollapsibleColumn
import compose.components.layout.CollapsibleColumnScope

import jewel.unit

@Composable
public fun CollapsibleSection(
    title: String,
    expanded: Boolean = false,
    contentPadding: PaddingValues = DefaultCollapsibleSectionPaddings,
    accordionSwitchModifier: Modifier = Modifier,
    onExpand: (UIGenerator) -> Unit = {},
    content: @Composable CollapsibleColumnScope.() -> Unit,
) {
    // The expanded argument only seeds this flag on first composition; later changes to it are
    // ignored, while the stored value survives recreation.
    var expandedState by rememberSaveable { mutableStateOf(expanded) }
    CollapsibleSection(title, expandedState, contentPadding, {
        expandedState = !expandedState
        // Checked after the flip, so onExpand runs only when the section opens, never when it
        // closes.
        if (expandedState) {
            onExpand(UIGenerator.MOUSE)
        }
    }, accordionSwitchModifier, content = content)
}

@Composable
public fun CollapsibleSection(
    title: String,
    expanded: Boolean = false,
    contentPadding: PaddingValues = DefaultCollapsibleSectionPaddings,
    onHeaderClick: () -> Unit,
    accordionSwitchModifier: Modifier = Modifier,
    content: @Composable CollapsibleColumnScope.() -> Unit,
) {
    CollapsibleColumn(
        title,
        onHeaderClick,
        Modifier.padding(top = 2.25.unit),
        titleContentColor = LocalContentColor.current,
        expanded = expanded,
        accordionSwitchModifier = accordionSwitchModifier,
        expandedContent = {
            Column(Modifier.padding(contentPadding)) {
                content()
            }
        },
    )
}

public val DefaultCollapsibleSectionPaddings: PaddingValues =
    PaddingValues(top = 1.unit, bottom = 2.unit)
