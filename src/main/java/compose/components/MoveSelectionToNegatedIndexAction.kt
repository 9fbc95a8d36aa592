/*
 * Wraps moveSelectionTo in a no-argument callback whose proposed value is the current selection
 * negated.
 */
package compose.components

import androidx.compose.runtime.MutableState
import com.jetbrains.toolbox.datamodel.ApplicationIdAndChannel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.sync.Mutex

internal class MoveSelectionToNegatedIndexAction(
    private val scope: CoroutineScope,
    private val selectionMutex: Mutex,
    private val selectedIndex: MutableState<Int>,
    private val selectedKey: MutableState<ApplicationIdAndChannel?>,
    private val installedTools: MutableList<ToolItem>,
) : () -> Unit {

    override fun invoke() {
        // Read at invoke time: index 7 passes -7 and index 0 passes 0. This matches what the
        // page-up action passes whenever pageSize exceeds the index.
        moveSelectionTo(
            scope = scope,
            selectionMutex = selectionMutex,
            selectedIndex = selectedIndex,
            selectedKey = selectedKey,
            installedTools = installedTools,
            proposedSelection = -selectedIndex.value,
        )
    }
}
