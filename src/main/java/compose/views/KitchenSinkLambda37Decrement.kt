/*
 * Moves the selection back one tab through KitchenSink37's helpers, clamped at zero: index 0 gives
 * -1, which becomes 0.
 */
package compose.views

import androidx.compose.runtime.MutableState
import kotlin.ranges.coerceAtLeast

internal class KitchenSinkLambda37Decrement(
    private val selectedIndexState: MutableState<Int>,
) : () -> Unit {
    override fun invoke() {
        KitchenSink37.setSelectedIndex(
            selectedIndexState,
            0.coerceAtLeast(
                KitchenSink37.selectedIndex(selectedIndexState) - 1
            )
        )
    }
}
