/*
 * Builds one list row from optional slots. Only the vertical padding goes on the modifier; the
 * start and end padding become explicit fixed-width children, so the start inset can also host a
 * pre-action. The title and action share a header line, with the description stacked beneath them
 * inside a weighted column. Text style and colour reach the slot content through
 * CompositionLocalProvider, so slots inherit them without setting them.
 */
package compose.components.layout

import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.foundation.layout.width
import androidx.compose.material.LocalContentAlpha
import androidx.compose.material.LocalContentColor
import androidx.compose.material.LocalTextStyle
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import compose.components.decorations.defaultTween
import jewel.getUnit
import unnamed.SECONDARY_TEXT_COLOR

// Lays out a list item: an optional pre-action in the start padding, an optional icon,
// a title row with an optional action, and an optional description below it.
@Composable
fun Item(
    size: ItemSize,
    title: @Composable (RowScope.() -> Unit),
    modifier: Modifier = Modifier,
    contentPadding: PaddingValues = DefaultItemContentPadding,
    icon: (@Composable (iconSize: Dp) -> Unit)? = null,
    preAction: (@Composable BoxScope.(actionSize: Dp) -> Unit)? = null,
    action: (@Composable RowScope.() -> Unit)? = null,
    description: (@Composable ColumnScope.() -> Unit)? = null
) {
    // Start and end padding are left out here because the leading Spacer or Box and the trailing
    // Spacer already take up that width; adding them to the modifier too would double the
    // horizontal inset.
    Row(
        modifier
            .fillMaxWidth()
            .padding(
                top = contentPadding.calculateTopPadding(),
                bottom = contentPadding.calculateBottomPadding()
            )
            .animateContentSize(animationSpec = defaultTween()),
        Arrangement.Start,
        Alignment.Top
    ) {
        // Start and end are resolved against the layout direction, so in a right-to-left layout
        // the start inset, and any pre-action in it, sits on the right.
        LocalLayoutDirection.current.let { layoutDirection ->
            val paddingStart = contentPadding.calculateStartPadding(layoutDirection)
            val paddingEnd = contentPadding.calculateEndPadding(layoutDirection)

            // With a pre-action, the start inset becomes a square Box of exactly that side,
            // centred vertically, and the pre-action receives the same value. For example, 16dp of
            // start padding gives a 16x16dp box and an actionSize of 16dp.
            if (preAction == null) Spacer(modifier = Modifier.width(paddingStart))
            else Box(
                modifier = Modifier
                    .requiredSize(paddingStart)
                    .align(Alignment.CenterVertically),
                contentAlignment = Alignment.Center
            ) {
                preAction(paddingStart)
            }

            // The icon is told size.iconSize. The getUnit(1) gap after it is added only when there
            // is an icon.
            if (icon != null) {
                icon(size.iconSize)
                Spacer(modifier = Modifier.width(getUnit(1)))
            }

            // weight(1f) gives this column whatever width is left after the fixed-width children,
            // so a long title or description wraps instead of pushing the end spacer out.
            Column(
                Modifier.weight(1f),
                Arrangement.Top,
                Alignment.Start
            ) {
                // The minimum height of getUnit(3) keeps the header line at least that tall even
                // when the title is short.
                Row(
                    Modifier.heightIn(min = getUnit(3)),
                    Arrangement.Start,
                    Alignment.Top
                ) {
                    // Weighting the title's row lets the action, which is unweighted, keep its
                    // natural width at the end while the title takes the rest.
                    Row(
                        Modifier.weight(1f),
                        Arrangement.Start,
                        Alignment.Top
                    ) {
                        // SemiBold subtitle1 is only the default style; a title that sets its own
                        // style overrides it.
                        CompositionLocalProvider(
                            LocalTextStyle provides MaterialTheme.typography.subtitle1.copy(fontWeight = FontWeight.SemiBold)
                        ) { title() }
                    }

                    if (action != null) {
                        ItemHorizontalDelimiter()
                        Row(
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            action()
                        }
                    }
                }

                // The description inherits body2 and the secondary colour, and that colour's alpha
                // is also provided as the content alpha.
                if (description != null) {
                    CompositionLocalProvider(
                        LocalTextStyle provides MaterialTheme.typography.body2,
                        LocalContentColor provides SECONDARY_TEXT_COLOR.current,
                        LocalContentAlpha provides SECONDARY_TEXT_COLOR.current.alpha
                    ) {
                        description()
                    }
                }
            }

            Spacer(modifier = Modifier.width(paddingEnd))
        }
    }
}
