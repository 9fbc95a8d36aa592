/*
 * Shows a titled header with collapsible content below it, switched between a collapsed and an
 * expanded form by AccordionSwitch. The String overload wraps the title in Text and hands
 * everything to the composable-title overload. When an animation ends with visible true, the
 * column asks its BringIntoViewRequester to scroll itself into view, then passes the event on to
 * the caller's onAnimationEnd. Expanded content runs with a CollapsibleColumnScope receiver, so it
 * can ask for the same scroll.
 */
package compose.components.layout

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import compose.components.ColumnHeader
import jewel.unit
import kotlinx.coroutines.launch
import unnamed.SECONDARY_TEXT_COLOR

/**
 * This String overload passes no onAnimationStart or onAnimationEnd, so the delegate gets null for
 * both.
 */
@Composable
fun CollapsibleColumn(
    title: String,
    onHeaderClick: () -> Unit,
    modifier: Modifier = Modifier,
    headerPaddingValues: PaddingValues = PaddingValues(horizontal = 0.unit, vertical = 1.unit),
    titleContentColor: Color = SECONDARY_TEXT_COLOR.current,
    titleContentStyle: TextStyle = MaterialTheme.typography.subtitle2,
    enabled: Boolean = true,
    expanded: Boolean = true,
    accordionSwitchModifier: Modifier = Modifier,
    customContent: @Composable (() -> Unit)? = null,
    collapsedContent: @Composable (ColumnScope.() -> Unit)? = null,
    expandedContent: @Composable CollapsibleColumnScope.() -> Unit
) {
    CollapsibleColumn(
        titleContent = { Text(text = title) },
        onHeaderClick = onHeaderClick,
        modifier = modifier,
        headerPaddingValues = headerPaddingValues,
        titleContentColor = titleContentColor,
        titleContentStyle = titleContentStyle,
        enabled = enabled,
        expanded = expanded,
        accordionSwitchModifier = accordionSwitchModifier,
        customContent = customContent,
        collapsedContent = collapsedContent,
        expandedContent = expandedContent
    )
}

@Composable
fun CollapsibleColumn(
    titleContent: @Composable () -> Unit,
    onHeaderClick: () -> Unit,
    modifier: Modifier = Modifier,
    headerPaddingValues: PaddingValues = PaddingValues(horizontal = 0.unit, vertical = 1.unit),
    titleContentColor: Color = SECONDARY_TEXT_COLOR.current,
    titleContentStyle: TextStyle = MaterialTheme.typography.subtitle2,
    enabled: Boolean = true,
    expanded: Boolean = true,
    accordionSwitchModifier: Modifier = Modifier,
    customContent: @Composable (() -> Unit)? = null,
    onAnimationStart: ((Boolean) -> Unit)? = null,
    onAnimationEnd: ((Boolean) -> Unit)? = null,
    collapsedContent: @Composable (ColumnScope.() -> Unit)? = null,
    expandedContent: @Composable CollapsibleColumnScope.() -> Unit
) {
    val relocator = remember { BringIntoViewRequester() }
    // bringIntoView is a suspend call, so it needs a coroutine scope tied to this composition.
    val coroutineScope = rememberCoroutineScope()
    // Brings the whole column into view once it has been expanded
    val scope = remember {
        // Remembered once, so expanded content always receives the same scope instance.
        object : CollapsibleColumnScope {
            override fun ensureVisible(visible: Boolean) {
                // A false argument does nothing, so collapsing never scrolls.
                if (visible) coroutineScope.launch { relocator.bringIntoView() }
            }
        }
    }

    Column(modifier.bringIntoViewRequester(relocator)) {
        ColumnHeader(
            titleContent = titleContent,
            titleColor = titleContentColor,
            titleStyle = titleContentStyle,
            clickable = enabled,
            expanded = expanded,
            paddingValues = headerPaddingValues,
            onClick = onHeaderClick,
            customContent = customContent
        )

        Column {
            // The wrapped onAnimationEnd launches the scroll first and then calls the caller's
            // callback with the same visible flag.
            AccordionSwitch(
                modifier = accordionSwitchModifier,
                expanded = expanded,
                onAnimationStart = onAnimationStart,
                onAnimationEnd = { visible ->
                    scope.ensureVisible(visible)
                    onAnimationEnd?.invoke(visible)
                },
                collapsedContent = collapsedContent?.let { content ->
                    @Composable { Column { content() } }
                },
                expandedContent = {
                    Column {
                        // with(scope) lets expandedContent call ensureVisible without naming a
                        // receiver.
                        with(scope) {
                            expandedContent()
                        }
                    }
                }
            )
        }
    }
}

/**
 * Here the only implementation is the remembered object above, which ignores calls made with
 * false.
 */
interface CollapsibleColumnScope {
    // Brings the column into view when [visible].
    fun ensureVisible(visible: Boolean)
}
