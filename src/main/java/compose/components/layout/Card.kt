/*
 * Builds a large card layout from a name, a description, an optional icon, an optional trailing
 * action and optional links, by passing them to Item at ItemSize.L. The plain-text overload wraps
 * its description string in Text and forwards everything else unchanged to the composable
 * overload. That overload styles the title, adapts the icon to the size Item hands it, and stacks
 * the description above the links.
 */
package compose.components.layout

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.LocalTextStyle
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import jewel.unit

/**
 * Only the description differs from the other overload; defaults and nullable slots are forwarded
 * as is.
 */
@Composable
fun Card(
    name: String,
    description: String,
    modifier: Modifier = Modifier,
    contentPadding: PaddingValues = DefaultItemContentPadding,
    icon: (@Composable () -> Unit)? = null,
    action: (@Composable RowScope.() -> Unit)? = null,
    links: (@Composable ColumnScope.() -> Unit)? = null,
) = Card(name, { Text(description) }, modifier, contentPadding, icon, action, links)

/**
 * A null icon stays null for Item instead of becoming an empty Resizer lambda.
 */
@Composable
fun Card(
    name: String,
    description: @Composable RowScope.() -> Unit,
    modifier: Modifier = Modifier,
    contentPadding: PaddingValues = DefaultItemContentPadding,
    icon: (@Composable () -> Unit)? = null,
    action: (@Composable RowScope.() -> Unit)? = null,
    links: (@Composable ColumnScope.() -> Unit)? = null,
) = Item(
    size = ItemSize.L,
    title = {
        CompositionLocalProvider(
            LocalTextStyle provides MaterialTheme.typography.body1.copy(
                fontSize = 16.sp,
                fontWeight = FontWeight.Medium,
            )
        ) {
            // Text reads LocalTextStyle, so the name takes body1 at 16.sp and Medium weight from
            // the provider above.
            Text(name)
        }
    },
    modifier = modifier,
    contentPadding = contentPadding,
    icon = if (icon != null) { size -> Resizer(size, icon) } else null,
    action = action,
    description = {
        Column(
            modifier = Modifier.padding(start = 1.unit, top = .5.unit),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The Row gives the description lambda its RowScope receiver.
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                description()
            }
            // With links null, neither the spacer nor the links are emitted, so no gap trails the
            // description.
            if (links != null) {
                Spacer(Modifier.height(1.5.unit))
                links()
            }
        }
    }
)
