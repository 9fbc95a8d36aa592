/*
 * Renders a back link whose text comes from getBackLabel for the given navigator. Clicking it
 * calls navigator.back with default arguments, unlike the hotkey path. The text uses body2
 * typography, with 15dp start padding.
 */
package components.layout

import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.unit.dp
import compose.components.Link
import compose.navigation.Navigator
import jewel.icons.Icon
import jewel.icons.icon.Expand
import navigation.getBackLabel

/**
 * The 12dp expand icon is shifted 6dp right and rotated -180 degrees, turning it half a turn.
 */
@Composable
internal fun ViewHeaderBackLink(navigator: Navigator) = getBackLabel(navigator).let { label ->
    Link(
        text = label,
        modifier = Modifier.padding(
            start = 15.dp,
        ),
        onClick = { navigator.back() },
        leadingIcon = Icon.Expand,
        leadingIconSize = 12.dp,
        leadingIconModifier = Modifier
            .offset(
                x = 6.dp,
                y = 0.dp,
            )
            .rotate(
                -180f,
            ),
        style = MaterialTheme.typography.body2,
    )
}
