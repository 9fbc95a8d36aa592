/*
 * Fills in a UI statistics event as an open action triggered by the mouse. Being an object, it is
 * a single shared instance.
 */
package compose.views.tools.installed.components

import com.jetbrains.toolbox.fus.FusEnums
import com.jetbrains.toolbox.fus.FusFieldDescriptions

internal object OpenMouseSettings : Function1<FusFieldDescriptions.UISettings, Unit> {
    override fun invoke(obj: FusFieldDescriptions.UISettings) {
        obj.setAction(FusEnums.UIAction.OPEN)
        obj.setGenerator(FusEnums.UIGenerator.MOUSE)
    }
}
