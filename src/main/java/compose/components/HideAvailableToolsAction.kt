/*
 * Toggles whether available tools are shown. With no enforced override (null), the persisted
 * setting is flipped on a coroutine. With an override present, only the in-memory override is
 * flipped and storage stays untouched.
 */
package compose.components

import androidx.compose.runtime.MutableState

import com.jetbrains.toolbox.manager.StorageManager

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class HideAvailableToolsAction(
    private val scope: CoroutineScope,
    private val enforcedAvailableToolsVisibility: MutableState<Boolean?>,
    private val storageManager: StorageManager,
) : () -> Unit {
    override fun invoke() {
        if (enforcedAvailableToolsVisibility.value == null) {
            scope.launch {
                HideAvailableToolsSuspend(storageManager = storageManager).toggle()
            }
        } else {
            enforcedAvailableToolsVisibility.value = !enforcedAvailableToolsVisibility.value!!
        }
    }
}
