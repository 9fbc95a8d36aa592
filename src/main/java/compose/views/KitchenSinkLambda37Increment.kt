/*
 * Moves the selection forward one tab through KitchenSink37's helpers, capped at count - 1: with
 * count 5, index 4 stays 4.
 */
package compose.views

import androidx.compose.runtime.MutableState
import kotlin.ranges.coerceAtMost

internal class KitchenSinkLambda37Increment(
    private val count: Int,
    private val selectedIndexState: MutableState<Int>,
) : () -> Unit {
    override fun invoke() {
        KitchenSink37.setSelectedIndex(
            selectedIndexState,
            (count - 1).coerceAtMost(
                KitchenSink37.selectedIndex(selectedIndexState) + 1
            )
        )
    }
}
