/*
 * Moves the list selection down by one step when invoked as a plain callback. It passes its
 * Compose list state, scroll scope, mutex and selection holders unchanged to moveSelectionBy.
 */
package compose.components

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.Density
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.sync.Mutex

class MoveDownOneAction(
    private val items: List<ListItem>,
    private val contentPadding: PaddingValues,
    private val density: Density,
    private val scope: CoroutineScope,
    private val mutex: Mutex,
    private val state: LazyListState,
    private val currentIndex: MutableState<Int>,
    private val currentKey: MutableState<String>
) : () -> Unit {
    /**
     * The fixed delta of 1 targets the next index, for example from 4 to 5.
     */
    override fun invoke() = moveSelectionBy(
        contentPadding,
        density,
        scope,
        mutex,
        state,
        currentIndex,
        currentKey,
        items,
        1
    )
}
