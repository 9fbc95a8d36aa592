/*
 * Advances the shared selected index by one page, stopping at the last page (count - 1).
 */
package compose.views

import androidx.compose.runtime.MutableState
import kotlin.ranges.coerceAtMost

class KitchenSink38IncrementLambda(private val count: Int, private val selectedIndexState: MutableState<Int>) : Function0<Unit> {
    override fun invoke() {
        val index = KitchenSink38.selectedIndex(selectedIndexState)
        // For example, with count 10, index 4 becomes 5, and index 9 stays 9.
        KitchenSink38.setSelectedIndex(selectedIndexState, (count-1).coerceAtMost(index + 1))
    }
}
