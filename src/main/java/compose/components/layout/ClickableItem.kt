/*
 * Wraps Item so that pointer enter and exit write into hoveredState, and that state picks the
 * background on each recomposition. Hover, or selection when not hovered, paints HOVER_BACKGROUND.
 * The hand cursor and click handling are added only when onClick is non-null. hoveredState is a
 * parameter, so a caller can pass its own state to read or share the hover flag.
 */
@file:OptIn(androidx.compose.ui.ExperimentalComposeUiApi::class)

package compose.components.layout

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerIconDefaults
import androidx.compose.ui.input.pointer.pointerMoveFilter
import androidx.compose.ui.unit.Dp
import compose.jewel.cursor
import jewel.NoIndication
import unnamed.HOVER_BACKGROUND

/**
 * An [Item] that shows a hover background and, when [onClick] is set,
 * a hand cursor and click handling.
 *
 * @param contentPadding The padding of the content box.
 */
@Composable
fun ClickableItem(
  size: ItemSize,
  title: @Composable RowScope.() -> Unit,
  modifier: Modifier = Modifier,
  onClick: (() -> Unit)? = null,
  contentPadding: PaddingValues = DefaultItemContentPadding,
  selected: Boolean = false,
  hoveredState: MutableState<Boolean> = remember { mutableStateOf(false) },
  icon: (@Composable (size: Dp) -> Unit)? = null,
  preAction: (@Composable BoxScope.(size: Dp) -> Unit)? = null,
  action: (@Composable RowScope.() -> Unit)? = null,
  description: (@Composable ColumnScope.() -> Unit)? = null,
) {
  val interactionSource = remember { MutableInteractionSource() }
  // A selected item gets the same color as a hovered one, so selection and hover look alike;
  // otherwise the background is transparent until hovered.
  val background = when {
    selected -> HOVER_BACKGROUND.current
    else -> Color.Transparent
  }
  val cursor = PointerIconDefaults.Hand
  // The second cursor argument is onClick != null, so an item without a click handler passes false
  // there.
  val currentModifier =
    modifier.cursor(cursor, onClick != null).run {
      // Both handlers return false so the enter and exit events are not consumed and still reach
      // other pointer handlers.
      this
        .pointerMoveFilter(
          onExit = { hoveredState.value = false; false },
          onEnter = { hoveredState.value = true; false },
        )
        .background(if (hoveredState.value) HOVER_BACKGROUND.current else background)
    }

  Item(
    size,
    title,
    if (onClick != null) {
      // The remembered interactionSource is passed so the same source is reused across
      // recompositions, and NoIndication is given as the indication.
      currentModifier.clickable(
        interactionSource = interactionSource,
        indication = NoIndication,
        onClickLabel = null,
        role = null,
        onClick = onClick,
      )
    } else currentModifier,
    contentPadding,
    icon,
    preAction,
    action,
    description
  )
}
