/*
 * Hover-enter callback: it sets the stored hover state to true through DropdownHoverScope, then
 * returns false.
 */
package jewel

import androidx.compose.runtime.MutableState

internal class DropdownHoverOn(
    private val hoveredState: MutableState<Boolean>
) : () -> Boolean {
    override fun invoke(): Boolean {
        DropdownHoverScope.setHovered(hoveredState, true)
        return false
    }
}
