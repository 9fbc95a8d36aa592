/*
 * Launches a coroutine that runs the onEnter handler of the item at the shared current index,
 * while holding the shared mutex.
 */
package compose.components

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class EnterItemAction(
    private val scope: CoroutineScope,

    private val mutex: Mutex,
    private val items: List<ListItem>,

    private val currentIndex: MutableState<Int>
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            mutex.withLock {
                // The index is read inside the lock and checked against the list bounds, so an
                // empty list or an out-of-range index does nothing.
                if (currentIndex.value in items.indices) {
                    items[currentIndex.value].onEnter()
                }
            }
        }
    }
}
