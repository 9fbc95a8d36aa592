package compose.views.tools.installed.components

import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.datamodel.ChannelSettings
import kotlinx.coroutines.launch

internal class ChannelValueChangedLambda(
    private val applicationManager: ApplicationManager,
    private val tool: ApplicationManagerModelLocalEntryModel
) : Function1<String, Unit> {
    override fun invoke(branch: String) {
        applicationManager.launch {
            val old = tool.settings
            val copy: ChannelSettings = old?.copy(shellScriptName = branch)
                ?: ChannelSettings(shellScriptName = branch)
            applicationManager.saveChannelSettings(
                tool.feedItem.applicationType,
                tool.channelId,
                copy
            )
        }
    }
}
