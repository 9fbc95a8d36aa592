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
import jewel.icons.icon.expand
import navigation.getBackLabel

@Composable
private fun ViewHeaderBackLink(navigator: Navigator) = getBackLabel(navigator).let { label ->
    Link(
        label = label,
        modifier = Modifier.padding(
            start = 15.dp,
        ),
        action = { navigator.back() },
        icon = Icon.expand,
        iconSize = 12.dp,
        iconModifier = Modifier
            .offset(
                x = 6.dp,
                y = 0.dp,
            )
            .rotate(
                -180f,
            ),
        textStyle = MaterialTheme.typography.body2,
    )
}
