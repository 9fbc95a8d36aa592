/*
 * Builds a layout callback that stores the node's size as a rect at the origin.
 */
package compose.components.decorations

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.toRect
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.unit.toSize

internal fun landSizeCapture(rectState: MutableState<Rect>): (LayoutCoordinates) -> Unit {
    return {
        // Writes only while the rect is still zero, so the first nonzero size sticks and later
        // resizes are ignored.
        if (rectState.value == Rect.Zero) {
            rectState.value = it.size.toSize().toRect()
        }
    }
}
