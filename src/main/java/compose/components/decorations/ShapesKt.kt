/*
 * Exposes RoundShape, a Shape whose outline is a rounded rectangle covering the whole size, with
 * each corner's radius set to half the width.
 */
package compose.components.decorations

import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.RoundRect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.geometry.toRect
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection

/**
 * The shape holds no state, so one shared instance serves every caller.
 */
val RoundShape: Shape = RoundShapeImpl()

private class RoundShapeImpl : Shape {

    // Corner radius of half the width gives fully rounded ends.
    override fun createOutline(
        size: Size,
        layoutDirection: LayoutDirection,
        density: Density,
    ) = Outline.Rounded(
        roundRect = RoundRect(
            rect = size.toRect(),
            cornerRadius = CornerRadius(size.width / 2)
        )
    )
}
