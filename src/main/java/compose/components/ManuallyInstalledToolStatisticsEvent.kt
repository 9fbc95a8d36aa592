/*
 * Fills a popup statistics event in place as mouse-generated, manually installed and closed. As a
 * singleton Function1, the same instance is reused for every log call.
 */
package compose.components

import com.jetbrains.toolbox.fus.FusEnums
import com.jetbrains.toolbox.fus.FusFieldDescriptions

internal object ManuallyInstalledToolStatisticsEvent : Function1<FusFieldDescriptions.UIPopupEvent, Unit> {
    override operator fun invoke(e: FusFieldDescriptions.UIPopupEvent) {
        e.generator = FusEnums.UIGenerator.MOUSE
        e.manuallyInstalled = true
        e.action = FusEnums.UIAction.CLOSE
    }
}
