/*
 * Provides a large list item by forwarding its arguments to ClickableItem with ItemSize.L and
 * wrapping only the title and description slots in padded layouts. The caller's title runs inside
 * a Row and the description inside a Column, so both keep their usual scopes. The default
 * hoveredState is remembered here, so the hover flag survives recomposition unless the caller
 * hoists its own state.
 */
package compose.components.layout

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import jewel.unit

// Large variant of ClickableItem: the title row gets a small top padding and the
// optional description is laid out as a column below it.
@Composable
public fun LargeItem(
    title: @Composable RowScope.() -> Unit,
    modifier: Modifier = Modifier,
    onClick: (() -> Unit)? = null,
    selected: Boolean = false,
    hoveredState: MutableState<Boolean> = remember { mutableStateOf(false) },
    icon: (@Composable (Dp) -> Unit)? = null,
    preAction: (@Composable BoxScope.(Dp) -> Unit)? = null,
    action: (@Composable RowScope.() -> Unit)? = null,
    description: (@Composable ColumnScope.() -> Unit)? = null,
) {
    // All other parameters pass through unchanged, and the size is fixed to L.
    ClickableItem(
		size = ItemSize.L,
		title = {
			val from = 3
			val arrangement: Arrangement.Horizontal = Arrangement.Start
			val alignment: Alignment.Vertical = Alignment.Top

			Row(
				Modifier.padding(
					top = from.dp,
				),
				arrangement,
				alignment,
			) {
				// The title's children sit side by side from the start edge, top-aligned, below a
				// 3 dp gap.
				title()
			}
		},
		modifier = modifier,
		onClick = onClick,
		selected = selected,
		hoveredState = hoveredState,
		icon = icon,
		preAction = preAction,
		action = action,
		description = if (description == null) null else {
			{
				// This wrapper is built only when a description is given; otherwise null is passed
				// on as it is.
				val from = 0.5
				val arrangement: Arrangement.Vertical = Arrangement.Top
				val alignment: Alignment.Horizontal = Alignment.Start

				// The top padding of 0.5 goes through the unit extension rather than dp, so that
				// extension sets the real gap.
				Column(
					Modifier.padding(
						top = from.unit,
					),
					arrangement,
					alignment,
				) {
					// The description's children stack downward from the top and align to the
					// start edge.
					description()
				}
			}
		}
    )
}
