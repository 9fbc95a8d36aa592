package compose.views.settings.components

import com.jetbrains.toolbox.fus.FusEnums
import com.jetbrains.toolbox.fus.FusFieldDescriptions

/**
 * Object class that implements a function to track FUS statistics for expanding the internal section in settings.
 */
object InternalSectionExpandSettings : (FusFieldDescriptions.UISettings) -> Unit {
    override fun invoke(uiSettings: FusFieldDescriptions.UISettings) {
        uiSettings.action = FusEnums.UIAction.EXPAND_SECTION
        uiSettings.generator = FusEnums.UIGenerator.MOUSE
        uiSettings.section = FusEnums.SelfSettingsSection.INTERNAL
    }
}
