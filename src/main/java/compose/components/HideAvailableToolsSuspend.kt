/*
 * Flips the persisted displayAvailableTools flag; update reapplies the copy if the storage value
 * changes concurrently.
 */
package compose.components

import com.jetbrains.toolbox.manager.StorageManager

import kotlinx.coroutines.flow.update

internal class HideAvailableToolsSuspend(
    private val storageManager: StorageManager,
) {
    fun toggle() {
        storageManager.storage.update {
            it.copy(displayAvailableTools = !it.displayAvailableTools)
        }
    }
}
