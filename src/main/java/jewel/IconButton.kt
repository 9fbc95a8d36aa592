/*
 * Makes a round clickable icon: the hit box of hotspot size, 3 units or 24.dp by default, is
 * clipped to a circle before clickable, so the click area and its feedback follow the circle. A
 * hand cursor shows over it, and the glyph draws at size, 2 units or 16.dp by default.
 */
package jewel

import androidx.compose.foundation.clickable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.LocalContentAlpha
import androidx.compose.material.LocalContentColor
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.Dp
import compose.jewel.cursor

// An [Icon] of [size] centered in a clickable round box of [hotspot].
@Composable
fun IconButton(
    icon: ImageVector,
    size: Dp = 2.unit,
    hotspot: Dp = 3.unit,
    contentDescription: String?,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    tint: Color = LocalContentColor.current.copy(alpha = LocalContentAlpha.current),
) {
    // The caller's modifier is applied first, so any size or padding it sets lies outside the
    // clip. By default tint is the current content colour at the current content alpha.
    Icon(
        icon, contentDescription, size, hotspot,
        boxModifier = modifier.clip(CircleShape).clickable(role = Role.Button, onClick = onClick).cursor(PointerIcon.Hand, true),
        tint = tint,
    )
}
