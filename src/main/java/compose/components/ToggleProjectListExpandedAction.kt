/*
 * Click callback that flips a project list's expanded flag at once. It then persists the new value
 * in the given coroutine scope and scrolls to the header when expanding.
 */
package compose.components

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.jetbrains.toolbox.Storage
import com.jetbrains.toolbox.manager.StorageManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class ToggleProjectListExpandedAction(
    private val scope: CoroutineScope,
    private val listExpandedState: MutableState<Boolean>,
    private val domain: String,
    private val storageManager: StorageManager,
    private val lazyListState: LazyListState,
    private val headerIndex: Int,
    private val storageState: State<Storage>,
) : () -> Unit {
    override fun invoke() {
        // The flag flips before the launch, so expandProjectList reads the new value from
        // listExpandedState when it saves it.
        listExpandedState.value = !listExpandedState.value
        // invoke returns without waiting. The storage write, the delay and the scroll run later
        // inside scope.
        scope.launch {
            expandProjectList(
                domain,
                storageManager,
                lazyListState,
                headerIndex,
                storageState,
                listExpandedState
            )
        }
    }
}
