/*
 * Fills a usage-statistics tab action record in place, marking it as a launch and tagging it with
 * the generator given at construction.
 */
package compose.components

import com.jetbrains.toolbox.fus.FusEnums.UIAction
import com.jetbrains.toolbox.fus.FusEnums.UIGenerator
import com.jetbrains.toolbox.fus.FusFieldDescriptions.UITabAction

internal class ServicesListTabActionLambda(
    private val generator: UIGenerator
) : (UITabAction) -> Unit {
    override fun invoke(action: UITabAction) {
        action.action = UIAction.LAUNCH
        action.generator = generator
    }
}
