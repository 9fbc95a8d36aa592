/*
 * Invoking an instance launches a coroutine on the application manager to update the tools install
 * location, returning without waiting.
 */
package compose.views.settings.components

import com.jetbrains.toolbox.ApplicationManager

import kotlinx.coroutines.launch

class ToolsInstallLocationUpdater(private val applicationManager: ApplicationManager) {
    operator fun invoke(path: String) {
        applicationManager.launch {
            applicationManager.updateToolsInstallLocation(path)
        }
    }
}
