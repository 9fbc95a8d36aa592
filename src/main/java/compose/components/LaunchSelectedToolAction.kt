/*
 * Runs the selected tool item's onEnter as a no-argument callback. Each invoke launches a
 * coroutine on scope and does the range check and the call under selectionMutex, so no other
 * coroutine holding that mutex can run between them.
 */
package compose.components

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal class LaunchSelectedToolAction(
    private val scope: CoroutineScope,
    private val selectionMutex: Mutex,
    private val installedTools: List<ToolItem>,
    private val selectedIndex: MutableState<Int>,
) : () -> Unit {

    override fun invoke() {
        scope.launch {
            selectionMutex.withLock {
                // Only launch when the selection points at an existing item
                if (selectedIndex.value in 0 until installedTools.size) {
                    // onEnter runs while the lock is still held.
                    installedTools[selectedIndex.value].onEnter()
                }
            }
        }
    }
}
