/*
 * Wraps the Jewel link in a composable that forwards its arguments with two changes: a null
 * leading-icon modifier becomes the plain Modifier, and the hover color comes from the
 * LINK_HOVER_COLOR composition local.
 */
package compose.components

import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp
import jewel.Link as JewelLink
import unnamed.LINK_HOVER_COLOR

/**
 * The external default depends on url, so a null or empty url gives false and any other url gives
 * true unless the caller passes external.
 */
@Composable
public fun Link(
    text: String,
    modifier: Modifier = Modifier,
    url: String? = null,
    onClick: () -> Unit = {},
    enabled: Boolean = true,
    leadingIcon: ImageVector? = null,
    leadingIconSize: Dp? = null,
    leadingIconModifier: Modifier? = Modifier,
    // A link with a target URL is shown as external by default.
    external: Boolean = !url.isNullOrEmpty(),
    style: TextStyle = MaterialTheme.typography.body1,
) {
    // The hover color is read at composition from the nearest provider of that local.
    JewelLink(
        text = text,
        modifier = modifier,
        url = url,
        onClick = onClick,
        enabled = enabled,
        leadingIcon = leadingIcon,
        leadingIconSize = leadingIconSize,
        leadingIconModifier = leadingIconModifier ?: Modifier,
        external = external,
        style = style,
        hoverColor = LINK_HOVER_COLOR.current,
    )
}
