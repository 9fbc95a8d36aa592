/*
 * Flips the visibility of automatically installed tools: with no enforced override it toggles the
 * stored preference in a coroutine, otherwise it flips the override at once.
 */
package compose.components

import androidx.compose.runtime.MutableState
import com.jetbrains.toolbox.manager.StorageManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

internal class AutoToolsVisibilityToggle(
    private val scope: CoroutineScope,
    private val enforcedAutoToolsVisibilityDelegate: MutableState<Boolean?>,
    private val storageManager: StorageManager,
) : () -> Unit {
    override fun invoke() {
        if (enforcedAutoToolsVisibilityDelegate.value == null) {
            scope.launch {
                // update retries the copy if the storage value changes concurrently, so edits to
                // other fields aren't lost.
                storageManager.storage.update {
                    it.copy(displayAutomaticallyInstalledTools = !it.displayAutomaticallyInstalledTools)
                }
            }
        } else {
            // The !! holds because this branch runs only when the value is non-null.
            enforcedAutoToolsVisibilityDelegate.value = !enforcedAutoToolsVisibilityDelegate.value!!
        }
    }
}
