/*
 * Click callback reporting a switch to its fixed tab index as a mouse action.
 */
package compose.components

import com.jetbrains.toolbox.fus.FusEnums.UIGenerator

private class TabRowMouseSwitch(
	private val onSwitch: (index: Int, UIGenerator) -> Unit,
	private val index: Int
) : () -> Unit {
	override fun invoke() {
		onSwitch(index, UIGenerator.MOUSE)
	}
}
