/*
 * Handles confirmation of the purge dialog. It closes the dialog at once, then purges old versions
 * in a coroutine on the application manager's scope while a removing flag is raised for the UI.
 */
package compose.views.settings.components

import androidx.compose.runtime.MutableState

import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.fus.FusEnums

import kotlinx.coroutines.launch

class ToolsPurgeHandler(
    private val applicationManager: ApplicationManager,
    private val dialogState: MutableState<Boolean>,
    private val removingState: MutableState<Boolean>,
): (FusEnums.UIGenerator) -> Unit {

    override fun invoke(generator: FusEnums.UIGenerator) {
        dialogState.value = false
        applicationManager.launch {
            // The flag is set inside the coroutine and cleared once purgeOldVersions returns; if
            // that call throws, it stays true.
            removingState.value = true
            applicationManager.purgeOldVersions(false)
            removingState.value = false
        }
    }

}
