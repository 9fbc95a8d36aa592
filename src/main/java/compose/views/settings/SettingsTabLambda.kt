/*
 * Fills a UISettings event as an OPEN action with the stored generator, mapping tab index 0 to
 * SETTINGS and every other index to ABOUT.
 */
package compose.views.settings

import com.jetbrains.toolbox.fus.FusEnums
import com.jetbrains.toolbox.fus.FusFieldDescriptions

internal operator fun SettingsTabLambda.invoke(settings: FusFieldDescriptions.UISettings) {
    settings.action = FusEnums.UIAction.OPEN
    settings.generator = eventGenerator
    settings.tab = if (newTabIndex == 0) { FusEnums.UITab.SETTINGS } else { FusEnums.UITab.ABOUT }
}

internal class SettingsTabLambda(
    val eventGenerator: FusEnums.UIGenerator,
    val newTabIndex: Int,
)
