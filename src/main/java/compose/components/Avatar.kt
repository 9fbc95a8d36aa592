/*
 * Draws a gradient-filled avatar shape with the initials of a name centered inside it. The seed
 * picks the two gradient colors from AvatarPalette, and the text size scales with the avatar size.
 */
package compose.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import compose.components.decorations.RoundShape

import jewel.getUnit

/**
 * The value is read once as a plain Float, and the default size parameter turns it back into dp.
 */
val DEFAULT_AVATAR_SIZE: Float = 6.getUnit().value


@Composable
fun Avatar(
    name: String,
    modifier: Modifier = Modifier,
    seed: String? = name,
    textColor: Color = MaterialTheme.colors.surface,
    size: Dp = DEFAULT_AVATAR_SIZE.dp,
    shape: Shape = RoundShape,
) {
    // Seed defaults to the name, so the same name gets the same colors unless the caller passes
    // another seed or null.
    val (startColor, endColor) = AvatarPalette.gradient(seed)
    val initials = Avatars.initials(name)

    Box(
        modifier = modifier
            .background(Brush.linearGradient(listOf(startColor, endColor)), shape)
            .size(size),
        contentAlignment = Alignment.Center,
    ) {
        // Font size is the avatar size divided by 2.4, so a 48dp avatar gets 20sp initials.
        Text(
            text = initials,
            color = textColor,
            fontSize = (size.value / 2.4).sp,
        )
    }
}
