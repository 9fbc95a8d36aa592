/*
 * Hover-exit callback: it sets the stored hover state to false through DropdownHoverScope, then
 * returns false.
 */
package jewel

import androidx.compose.runtime.MutableState

internal class DropdownHoverOff(
    private val hoveredState: MutableState<Boolean>
) : () -> Boolean {
    override fun invoke(): Boolean {
        DropdownHoverScope.setHovered(hoveredState, false)
        return false
    }
}
