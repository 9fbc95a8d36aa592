package components

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.positionInWindow

// Records the popup's position in window coordinates whenever its layout changes.
internal class CopyTooltipPositionListener(
    private val popupPosition: MutableState<Offset>,
) : (LayoutCoordinates) -> Unit {

    override fun invoke(coordinates: LayoutCoordinates) {
        popupPosition.value = coordinates.positionInWindow()
    }
}
