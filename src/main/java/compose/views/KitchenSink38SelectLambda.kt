/*
 * Sets the shared selected index directly to the page passed in, without any clamping.
 */
package compose.views

import androidx.compose.runtime.MutableState

class KitchenSink38SelectLambda(private val selectedIndexState: MutableState<Int>) : Function1<Int, Unit> {
    override fun invoke(selectedIndex: Int) {
        KitchenSink38.setSelectedIndex(selectedIndexState, selectedIndex)
    }
}
