/*
 * Gives Link a click-only form with no url or icon, external defaulting to false and body2 text.
 */
package compose.components

import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle

@Composable
public fun LinkButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    external: Boolean = false,
    textStyle: TextStyle = MaterialTheme.typography.body2,
) {
    // No url is passed, so the link is driven only by onClick.
    Link(
        text = text,
        modifier = modifier,
        onClick = { onClick() },
        enabled = enabled,
        external = external,
        style = textStyle,
    )
}
