/*
 * Jumps the selection to the top of the list when invoked. It computes a delta from the current
 * index and hands it to moveSelectionBy together with the shared list state.
 */
package compose.components

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.Density
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.sync.Mutex

class MoveToTopHeaderAction(
    private val items: List<ListItem>,
    private val currentIndex: MutableState<Int>,
    private val contentPadding: PaddingValues,
    private val density: Density,
    private val scope: CoroutineScope,
    private val mutex: Mutex,
    private val state: LazyListState,
    private val currentKey: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        // The delta aims at index 1 when any item is a header, and at index 0 otherwise. For
        // example, index 5 gives -4 with a header and -5 without one.
        val indexDifference = -currentIndex.value + (if (items.any { it.isHeader }) 1 else 0)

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
