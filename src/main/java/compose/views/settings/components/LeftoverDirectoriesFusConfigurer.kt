/*
 * Fills in a leftover-directories usage event, marking it as an open action triggered by the
 * mouse.
 */
package compose.views.settings.components

import com.jetbrains.toolbox.fus.FusEnums.UIAction
import com.jetbrains.toolbox.fus.FusEnums.UIGenerator
import com.jetbrains.toolbox.fus.FusFieldDescriptions.UILeftoverDirectories

internal object LeftoverDirectoriesFusConfigurer : (UILeftoverDirectories) -> Unit
{
    override fun invoke(
        values: UILeftoverDirectories
    )
    {
        values.action = UIAction.OPEN
        values.generator = UIGenerator.MOUSE
    }
}
