/*
 * Turns a page-up key into a no-argument callback for the shared moveSelectionTo helper, with a
 * negative proposed value derived from the current selection.
 */
package compose.components

import androidx.compose.runtime.MutableState
import com.jetbrains.toolbox.datamodel.ApplicationIdAndChannel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.sync.Mutex

internal class MoveSelectionByPageUpAction(
    private val installedTools: MutableList<ToolItem>,
    private val pageSize: Int,
    private val selectedIndex: MutableState<Int>,
    private val scope: CoroutineScope,
    private val selectionMutex: Mutex,
    private val selectedKey: MutableState<ApplicationIdAndChannel?>,
) : () -> Unit {

    override fun invoke() {
        // selectedIndex is read at invoke time: with pageSize 10, index 3 gives -3 and index 25
        // gives -10, so the value is never below minus the current index; an index equal to
        // pageSize gives -pageSize.
        moveSelectionTo(
            scope = scope,
            selectionMutex = selectionMutex,
            selectedIndex = selectedIndex,
            selectedKey = selectedKey,
            installedTools = installedTools,
            proposedSelection = if (pageSize > selectedIndex.value) -selectedIndex.value else -pageSize,
        )
    }
}
