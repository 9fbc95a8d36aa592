/*
 * Moves a list's keyboard selection by a signed offset inside a coroutine, serialized through the
 * caller's mutex so that quick key repeats apply one after another against current state. The
 * target index is clamped, slid past headers in the direction of travel, and stored together with
 * its key. The list is then scrolled when the target is not comfortably visible.
 */
package compose.components

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.Density
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

// Moves the keyboard selection of a list by [delta] items, stepping over headers, and scrolls it into view.
internal fun moveSelectionBy(
    contentPadding: PaddingValues,
    density: Density,
    scope: CoroutineScope,
    mutex: Mutex,
    state: LazyListState,
    currentIndex: MutableState<Int>,
    currentKey: MutableState<String>,
    items: List<ListItem>,
    delta: Int,
) {
    // An empty list returns before anything is launched, so lastIndex is never -1 below.
    if (items.isEmpty()) return
    scope.launch {
        mutex.withLock {
            // Clamping comes first. From index 2 with delta -5 the target is 0; from index 8 in a
            // 10-item list with delta 5 it is 9.
            var index = (currentIndex.value + delta).coerceIn(0, items.lastIndex)
            // A delta of 0 counts as forward.
            val step = if (delta < 0) -1 else 1
            while (items[index].isHeader) {
                val next = index + step
                // Running off either end while still on headers leaves the selection unchanged.
                if (next !in items.indices) return@withLock
                index = next
            }
            currentIndex.value = index
            currentKey.value = items[index].key
            val visible = state.layoutInfo.visibleItemsInfo
            // Scrolls when the target is off screen or on the first or last visible row, which may
            // be only partly shown. The negative offset places the target just below the top
            // padding.
            if (visible.none { it.index == index } || index == visible.first().index || index == visible.last().index) {
                state.animateScrollToItem(index, -with(density) { contentPadding.calculateTopPadding().roundToPx() })
            }
        }
    }
}
