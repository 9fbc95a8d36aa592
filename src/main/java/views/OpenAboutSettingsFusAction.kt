/*
 * Fills a UI-settings usage record as an open triggered by mouse; logAndOpenAboutSettings passes
 * it to logVararg to populate the event.
 */
package views

import com.jetbrains.toolbox.fus.FusEnums
import com.jetbrains.toolbox.fus.FusFieldDescriptions

object OpenAboutSettingsFusAction :
    Function1<FusFieldDescriptions.UISettings, Unit> {
    override fun invoke(settings: FusFieldDescriptions.UISettings) {
        settings.action = FusEnums.UIAction.OPEN
        settings.generator = FusEnums.UIGenerator.MOUSE
    }
}
