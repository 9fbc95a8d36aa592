/*
 * Replaces the IntelliJ defaultXmx in the tool's settings model with the given string and passes
 * the result to the application manager for the tool's application type and channel.
 */
package compose.views.tools.installed.components

import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.datamodel.IntelliJModel
import com.jetbrains.toolbox.datamodel.ToolSettingsModel

suspend fun applyXmxSettings(
    applicationManager: ApplicationManager,
    tool: ApplicationManagerModelLocalEntryModel,
    intellijSettings: IntelliJModel,
    xmx: String
) {
    val applicationType = tool.feedItem.applicationType
    val channelId = tool.channelId

    val oldToolSettings = tool.settingsModel
    // Only defaultXmx changes, but the IntelliJ part is copied from the intellijSettings argument,
    // not from oldToolSettings, so any difference between the two ends up in the applied model.
    val newToolSettings: ToolSettingsModel = oldToolSettings.copy(
        intelliJSettings = intellijSettings.copy(
            defaultXmx = xmx
        )
    )

    applicationManager.applySettingsModel(
        applicationType = applicationType,
        channelId = channelId,
        toolSettings = newToolSettings
    )
}
