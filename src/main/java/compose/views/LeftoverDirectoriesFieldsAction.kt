/*
 * Fills a usage-statistics record to describe a mouse-triggered delete of every entry, overwriting
 * the three fields it sets.
 */
package compose.views

import com.jetbrains.toolbox.fus.FusEnums
import com.jetbrains.toolbox.fus.FusFieldDescriptions

object LeftoverDirectoriesFieldsAction : (FusFieldDescriptions.UILeftoverDirectories) -> Unit {
    override fun invoke(obj: FusFieldDescriptions.UILeftoverDirectories) {
        obj.action = FusEnums.UIAction.DELETE
        obj.generator = FusEnums.UIGenerator.MOUSE
        obj.all = true
    }
}
