/*
 * Builds a copy of one installed tool's settings model whose IntelliJ settings carry the given
 * value as the custom IDE version. It then hands that model to the application manager under the
 * tool's application type and channel.
 */
package compose.views.tools.installed.components

import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.datamodel.IntelliJModel

internal class ApplySettingsModelAction(
    private val applicationManager: ApplicationManager,
    private val tool: ApplicationManagerModelLocalEntryModel,
    private val intellijSettings: IntelliJModel,
    private val value: Long?,
) {
    /**
     * Suspends until applySettingsModel returns, so it must be called from a coroutine.
     */
    suspend operator fun invoke() {
        applicationManager.applySettingsModel(
            tool.feedItem.applicationType,
            tool.channelId,
            tool.settingsModel.copy(
                intellijModel = intellijSettings.copy(
                    customIdeVersion = "$value"
                )
            )
        )
    }
}
