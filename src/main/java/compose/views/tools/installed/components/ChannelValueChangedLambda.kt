/*
 * Saves a new shell script name for one installed tool's channel. When invoked, it launches a
 * coroutine on the application manager, which builds updated channel settings and stores them
 * under the tool's application type and channel id.
 */
package compose.views.tools.installed.components

import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.datamodel.ChannelSettings
import kotlinx.coroutines.launch

internal class ChannelValueChangedLambda(
    private val applicationManager: ApplicationManager,
    private val tool: ApplicationManagerModelLocalEntryModel
) : Function1<String, Unit> {
    override fun invoke(shellScriptName: String) {
        applicationManager.launch {
            val old = tool.settings
            // Copies the existing settings and changes only shellScriptName. If the tool has no
            // settings yet, it builds a new ChannelSettings that holds just the name.
            val copy: ChannelSettings = old?.copy(shellScriptName = shellScriptName)
                ?: ChannelSettings(shellScriptName = shellScriptName)
            applicationManager.saveChannelSettings(
                tool.feedItem.applicationType,
                tool.channelId,
                copy
            )
        }
    }
}
