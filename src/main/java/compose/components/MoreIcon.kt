/*
 * Shows the overflow "more" icon inside a tooltip with the same text, and provides a matching
 * unbounded ripple sized from the shared icon size.
 */
package compose.components

import androidx.compose.foundation.Indication
import androidx.compose.material.ripple
import androidx.compose.runtime.Composable
import compose.jewel.TooltipArea
import jewel.Icon
import jewel.getUnit
import jewel.icons.Icon
import jewel.icons.icon.More

val MORE_ICON_SIZE = getUnit(3)

@Composable
fun MoreIcon(tooltip: String) {
    TooltipArea(tooltip) {
        Icon(
            Icon.More,
            tooltip,
            getUnit(2),
            MORE_ICON_SIZE,
        )
    }
}

/**
 * The radius is half of MORE_ICON_SIZE, so the ripple reaches the icon's edges.
 */
@Composable
fun MoreIconHoverIndication(): Indication = ripple(
    bounded = false,
    radius = MORE_ICON_SIZE / 2,
)
