/*
 * Moves the shared selected index back one page, stopping at zero, by reading and writing it
 * through KitchenSink38.
 */
package compose.views

import androidx.compose.runtime.MutableState
import kotlin.ranges.coerceAtLeast

class KitchenSink38DecrementLambda(private val selectedIndexState: MutableState<Int>) : Function0<Unit> {
    override fun invoke() {
        val index = KitchenSink38.selectedIndex(selectedIndexState)
        // For example, 5 becomes 4, and 0 stays 0.
        KitchenSink38.setSelectedIndex(selectedIndexState, (index - 1).coerceAtLeast(0))
    }
}
