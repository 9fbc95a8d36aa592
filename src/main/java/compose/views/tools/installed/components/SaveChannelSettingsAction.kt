/*
 * Saves a tool's channel settings under its application type and channel id with a new custom
 * name. Existing settings are copied with only customName replaced, and a tool without settings
 * gets new ChannelSettings with just that name.
 */
package compose.views.tools.installed.components

import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.datamodel.ChannelSettings

internal class SaveChannelSettingsAction(
    private val applicationManager: ApplicationManager,
    private val tool: ApplicationManagerModelLocalEntryModel,
    private val newValue: String?
) {
    /**
     * Because it suspends, it must be called from a coroutine, as CustomNameChangeHandler does.
     */
    suspend operator fun invoke() {
        applicationManager.saveChannelSettings(this@SaveChannelSettingsAction.tool.feedItem.applicationType, this@SaveChannelSettingsAction.tool.channelId, this@SaveChannelSettingsAction.tool.settings?.copy(customName = this@SaveChannelSettingsAction.newValue) ?: ChannelSettings(customName = this@SaveChannelSettingsAction.newValue))
    }
}
