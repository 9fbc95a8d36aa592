package components

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.boundsInWindow

// Records the parent's bounds in window coordinates whenever its layout changes.
internal class CopyTooltipBoundsListener(
    private val parentBounds: MutableState<Rect>,
) : (LayoutCoordinates) -> Unit {

    override fun invoke(coordinates: LayoutCoordinates) {
        parentBounds.value = coordinates.boundsInWindow()
    }
}
