/*
 * Saves each edit of a tool's custom name by launching the save as a coroutine on the application
 * manager, so the caller does not wait for it.
 */
package compose.views.tools.installed.components

import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel

import kotlinx.coroutines.launch

internal class CustomNameChangeHandler(
    private val applicationManager: ApplicationManager,
    private val tool: ApplicationManagerModelLocalEntryModel
) : Function1<String, Unit> {
    override fun invoke(s: String) {
        applicationManager.launch {
            // Blank input is passed as null, which clears the custom name.
            SaveChannelSettingsAction(this@CustomNameChangeHandler.applicationManager, this@CustomNameChangeHandler.tool, s.takeIf { !it.isBlank() })()
        }
    }
}
