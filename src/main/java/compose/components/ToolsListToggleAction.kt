/*
 * Flips whether manually installed tools are shown, acting on the same two sources the header
 * reads. It changes the enforced in-memory override when one is set, or else the persisted
 * preference.
 */
package compose.components

import androidx.compose.runtime.MutableState
import com.jetbrains.toolbox.manager.StorageManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class ToolsListToggleAction(
    private val scope: CoroutineScope,
    private val enforcedManualToolsVisibility: MutableState<Boolean?>,
    private val storageManager: StorageManager,
) : () -> Unit {
    override fun invoke() {
        // Without an enforced visibility the setting is toggled in the stored preferences.
        if (enforcedManualToolsVisibility.value == null) {
            scope.launch {
                storageManager.storage.update {
                    it.copy(displayManuallyInstalledTools = !it.displayManuallyInstalledTools)
                }
            }
            return
        }
        // Only the override is flipped, and the stored preference stays unchanged; the null check
        // above guards the !!.
        enforcedManualToolsVisibility.value = !enforcedManualToolsVisibility.value!!
    }
}
