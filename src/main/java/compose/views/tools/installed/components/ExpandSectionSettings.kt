/*
 * Fills in a UI statistics event for expanding the configuration section of the settings, using
 * the generator given at construction.
 */
package compose.views.tools.installed.components

import com.jetbrains.toolbox.fus.FusEnums
import com.jetbrains.toolbox.fus.FusFieldDescriptions

internal class ExpandSectionSettings(private val generator: FusEnums.UIGenerator) :
    Function1<FusFieldDescriptions.UISettings, Unit> {
    override fun invoke(obj: FusFieldDescriptions.UISettings) {
        // Action and section are fixed, so only the generator differs between instances.
        obj.setAction(FusEnums.UIAction.EXPAND_SECTION)
        obj.setGenerator(this@ExpandSectionSettings.generator)
        obj.setSection(FusEnums.SelfSettingsSection.CONFIGURATION)
    }
}
