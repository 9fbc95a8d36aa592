/*
 * Maps a child's size to an offset one full height down, e.g. height 40 gives (0, 40).
 */
package components.layout

import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize

private object ViewFooterOffset1 : (IntSize) -> IntOffset {

    override operator fun invoke(childSize: IntSize): IntOffset = IntOffset(0, childSize.height)
}
