/*
 * Places a popup so that its content center lines up with the window center, ignoring the anchor
 * bounds and the layout direction.
 */
package compose.components

import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.center
import androidx.compose.ui.window.PopupPositionProvider

/**
 * Calculates the position of a dialog to be centered within the parent window.
 */
internal object DialogPositionProvider : PopupPositionProvider {

    override fun calculatePosition(
        anchorBounds: IntRect,
        windowSize: IntSize,
        layoutDirection: LayoutDirection,
        popupContentSize: IntSize,
    ): IntOffset {
        val parentCenter = windowSize.center
        val contentCenter = popupContentSize.center

        // For example, a 1000x800 window and 400x300 content give centers (500, 400) and (200,
        // 150), so the offset is (300, 250); content larger than the window gives negative
        // offsets.
        return IntOffset(parentCenter.x - contentCenter.x, parentCenter.y - contentCenter.y)
    }

}
