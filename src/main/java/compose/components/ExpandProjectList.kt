/*
 * Saves whether one domain's project list is expanded into shared storage. When the list was just
 * expanded, it also scrolls the lazy list to that list's header.
 */
package compose.components

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.jetbrains.toolbox.Storage
import com.jetbrains.toolbox.manager.StorageManager
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update

suspend fun expandProjectList(
    domain: String,
    storageManager: StorageManager,
    lazyListState: LazyListState,
    headerIndex: Int,
    storageState: State<Storage>,
    listExpandedState: MutableState<Boolean>,
) {
    // Works on a copy of the stored map, so only this domain's entry changes and every other
    // domain keeps its saved visibility.
    val projectListVisibilityMap = storageState.value.displayProjectLists.toMutableMap()
    projectListVisibilityMap[domain] = listExpandedState.value
    // update swaps in a storage copy that holds the whole new map.
    storageManager.storage.update {
        it.copy(
            displayProjectLists = projectListVisibilityMap
        )
    }

    if (listExpandedState.value) {
        // The 250 ms pause comes only before the scroll. Collapsing skips both the pause and the
        // scroll.
        delay(250)
        lazyListState.animateScrollToItem(headerIndex)
    }
}
