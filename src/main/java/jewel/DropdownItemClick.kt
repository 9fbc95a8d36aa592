/*
 * Click handler for one dropdown entry: it collapses the menu and then reports the entry's value.
 */
package jewel

import androidx.compose.runtime.MutableState

internal class DropdownItemClick(
    private val expandedState: MutableState<Boolean>,
    private val onItemClick: (Any?) -> Unit,
    private val item: DropdownItem<*>
) : () -> Unit {
    override fun invoke() {
        // Collapses the menu before the callback runs, so the callback already sees expanded set
        // to false.
        expandedState.value = false
        onItemClick(item.value)
    }
}
