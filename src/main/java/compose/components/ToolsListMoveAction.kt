/*
 * Defines a () -> Unit callback that moves the selected entry of the installed tools list by one
 * step. All of its inputs are captured in the constructor and are passed on to moveToolItemTo each
 * time the callback runs.
 */
package compose.components

import androidx.compose.runtime.MutableState

import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.datamodel.ApplicationIdAndChannel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.sync.Mutex

/**
 * The list, flags, mutex and selection holders are kept unchanged, so each invocation works on the
 * current contents of those shared objects.
 */
internal class ToolsListMoveAction(
    private val installedTools: MutableList<ToolItem>,
    private val listIsFiltered: Boolean,
    private val scope: CoroutineScope,
    private val selectionMutex: Mutex,
    private val selectedIndex: MutableState<Int>,
    private val applicationManager: ApplicationManager,
    private val selectedKey: MutableState<ApplicationIdAndChannel?>,
) : () -> Unit {
    override fun invoke() {
        // A moveBy of 1 fixes the step size and direction; the selection mutex is passed along so
        // moveToolItemTo can serialise concurrent moves.
        moveToolItemTo(
            isFiltered = listIsFiltered,
            coroutineScope = scope,
            selectionMutex = selectionMutex,
            selectedIndex = selectedIndex,
            applicationManager = applicationManager,
            selectedKey = selectedKey,
            installedTools = installedTools,
            moveBy = 1,
        )
    }
}
