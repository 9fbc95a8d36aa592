/*
 * Callback that accepts a UIGenerator and does nothing with it.
 */
package compose.components.form

import com.jetbrains.toolbox.fus.FusEnums.UIGenerator

private object CollapsibleSectionCallback : (UIGenerator) -> Unit {
    override fun invoke(generator: UIGenerator) {
    }
}
