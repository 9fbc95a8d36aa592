/*
 * Wraps the Material Icon in a centering box so the outer layout area and the drawn image take
 * separate sizes and modifiers.
 */
package jewel

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.LocalContentAlpha
import androidx.compose.material.LocalContentColor
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.Dp

// Draws the vector centered inside a box, sizing the box and the image separately.
@Composable fun Icon(imageVector: ImageVector, contentDescription: String? = null, imageSize: Dp = Dp.Unspecified, boxSize: Dp = Dp.Unspecified, boxModifier: Modifier = Modifier, imageModifier: Modifier = Modifier, tint: Color = LocalContentColor.current.copy(alpha =
LocalContentAlpha.current)) {
    // Size is chained after the caller's modifier, so any size already in boxModifier takes
    // precedence; the default Dp.Unspecified adds no constraint, letting the box fit its content.
    Box(modifier = boxModifier.size(boxSize), contentAlignment = Alignment.Center) {
        // The same ordering applies to imageModifier and imageSize.
        Icon(imageVector,contentDescription,imageModifier.size(imageSize),tint)
    }
}
