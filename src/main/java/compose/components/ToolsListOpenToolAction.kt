/*
 * Fills a UITabAction as a launch event, stamping it with the generator and tool type fixed at
 * construction, and can be passed wherever a (UITabAction) -> Unit is expected.
 */
package compose.components

import com.jetbrains.toolbox.fus.FusEnums.ToolType
import com.jetbrains.toolbox.fus.FusEnums.UIAction
import com.jetbrains.toolbox.fus.FusEnums.UIGenerator
import com.jetbrains.toolbox.fus.FusFieldDescriptions.UITabAction

internal class ToolsListOpenToolAction(

    private val eventGenerator: UIGenerator,

    private val eventType: ToolType
) : (UITabAction) -> Unit {

    override fun invoke(tabAction: UITabAction) {
        // Changes the given action in place, overwriting any earlier values of these three fields.
        tabAction.apply {
            action = UIAction.LAUNCH
            generator = eventGenerator
            type = eventType
        }
    }
}
