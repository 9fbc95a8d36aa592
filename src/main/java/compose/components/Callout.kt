/*
 * Shows a popup bubble beside an anchor, with one enum choosing the side and another choosing
 * where the arrow sits along that side. Callout hands the side, the arrow position, the density
 * and an extra offset to CalloutPositionProvider, which places the popup. Inside, it stacks title,
 * text and actions in a rounded, width-capped column. Title and text each get their own color and
 * type style through composition locals, and dismissals of the popup reach the caller through
 * onClose.
 */
package compose.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.LocalContentColor
import androidx.compose.material.LocalTextStyle
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Popup
import jewel.unit
import unnamed.CALLOUT_BACKGROUND
import unnamed.CALLOUT_TEXT_COLOR

// Side of the anchor the callout opens on.
enum class CalloutAlignment(val alignment: Alignment) {
    /**
     * Each side carries the Alignment at the center of that edge.
     */
    Top(Alignment.TopCenter), Start(Alignment.CenterStart), End(Alignment.CenterEnd), Bottom(Alignment.BottomCenter)
}

// Where the callout's arrow sits along its side.
enum class ArrowAlignment { Start, Center, End }

/**
 * Both defaults use the unit extension, so they follow that grid rather than fixed dp values.
 */
val DefaultOffset: Dp = 1.unit
val DefaultPaddedArrowWidth: Dp = 4.unit

// A dark bubble next to its anchor: a title, the text ([content]) and a row of actions ([calloutBody]).
@Composable
fun Callout(
    onClose: () -> Unit,
    alignment: CalloutAlignment,
    arrowAlignment: ArrowAlignment = ArrowAlignment.Center,
    offset: DpOffset = DpOffset.Zero,
    title: @Composable () -> Unit,
    calloutBody: @Composable RowScope.() -> Unit,
    content: @Composable () -> Unit,
) {
    val density = LocalDensity.current
    // The provider receives the density alongside the Dp offset. onClose becomes the popup's
    // dismiss request, so closing the popup goes through the caller's state.
    Popup(CalloutPositionProvider(alignment, arrowAlignment, density, offset), onClose) {
        Column(
            Modifier.widthIn(max = 40.unit).background(CALLOUT_BACKGROUND.current, RoundedCornerShape(4.dp)).padding(2.unit),
            Arrangement.spacedBy(1.unit)
        ) {
            // The title is forced to white on the callout background, whatever content color the
            // surrounding theme set.
            CompositionLocalProvider(LocalContentColor provides Color.White, LocalTextStyle provides MaterialTheme.typography.h6) { title() }
            // The body text takes the callout text color and the smaller body style, which sets it
            // apart from the h6 title.
            CompositionLocalProvider(LocalContentColor provides CALLOUT_TEXT_COLOR.current, LocalTextStyle provides MaterialTheme.typography.body2) { content() }
            // Actions sit in one row, one unit apart and centered vertically.
            Row(horizontalArrangement = Arrangement.spacedBy(1.unit), verticalAlignment = Alignment.CenterVertically) { calloutBody() }
        }
    }
}
