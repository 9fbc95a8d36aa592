/*
 * Pages the selection upward by the number of visible items. When a full page back would pass the
 * start, it jumps to the top instead.
 */
package compose.components

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.Density
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.sync.Mutex

class PageUpAction(
    private val state: LazyListState,
    private val items: List<ListItem>,
    private val currentIndex: MutableState<Int>,
    private val contentPadding: PaddingValues,
    private val density: Density,
    private val scope: CoroutineScope,
    private val mutex: Mutex,
    private val currentKey: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        val visibleItemsCount = state.layoutInfo.visibleItemsInfo.size

        // If the visible count exceeds the current index, the target becomes the top: index 1 when
        // a header exists, otherwise 0. With 8 visible, index 5 gives -4 with a header. Index 20
        // gives -8, landing on 12.
        val indexDifference: Int = if (visibleItemsCount > currentIndex.value) {
            -currentIndex.value + (if (items.any { item -> item.isHeader }) 1 else 0)
        } else {
            -visibleItemsCount
        }

        moveSelectionBy(
            contentPadding,
            density,
            scope,
            mutex,
            state,
            currentIndex,
            currentKey,
            items,
            indexDifference
        )
    }
}
