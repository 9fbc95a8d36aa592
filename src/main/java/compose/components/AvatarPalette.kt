/*
 * Gives the ColorPalette base a fixed list of six two-stop gradients, each pair holding a
 * gradient's first and last color.
 */
package compose.components

import androidx.compose.ui.graphics.Color

// Gradients an avatar picks from by its seed.
internal object AvatarPalette : ColorPalette() {
    override val gradients: Array<Pair<Color, Color>> = arrayOf(
        Color(0xFF60A5FA) to Color(0xFF2563EB),
        Color(0xFFF472B6) to Color(0xFFDB2777),
        Color(0xFF34D399) to Color(0xFF059669),
        Color(0xFFFBBF24) to Color(0xFFD97706),
        Color(0xFFA78BFA) to Color(0xFF7C3AED),
        Color(0xFFF87171) to Color(0xFFDC2626),
    )
}
