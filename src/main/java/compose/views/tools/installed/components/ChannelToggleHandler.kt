/*
 * Turns a change of a tool's auto-update switch into saved channel settings. It is usable wherever
 * a (Boolean) -> Unit callback is expected.
 */
package compose.views.tools.installed.components

import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.datamodel.ChannelSettings
import kotlinx.coroutines.launch

internal class ChannelToggleHandler(
    private val applicationManager: ApplicationManager,
    private val tool: ApplicationManagerModelLocalEntryModel,
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        // The save is launched in the application manager's coroutine scope, so invoke returns
        // before saving finishes.
        applicationManager.launch {
            // Existing settings keep their other fields with only autoUpdate replaced; a tool with
            // no settings yet gets a new ChannelSettings holding just this flag.
            applicationManager.saveChannelSettings(
                tool.feedItem.applicationType,
                tool.channelId,
                tool.settings?.copy(autoUpdate = enabled)
                    ?: ChannelSettings(autoUpdate = enabled)
            )
        }
    }
}
