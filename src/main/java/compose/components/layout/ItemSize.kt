package compose.components.layout

import androidx.compose.ui.unit.Dp
import jewel.unit

// Size of an item, by the size of its icon.
enum class ItemSize(val iconSize: Dp) {
    /**
     * Icon sizes are 2, 3 and 5 units. LargeItem always uses L.
     */
    S(2.unit), M(3.unit), L(5.unit)
}
