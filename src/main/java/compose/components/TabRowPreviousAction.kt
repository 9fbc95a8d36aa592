/*
 * Keyboard action passing onSwitch the index getNextIndex returns from the selected tab with
 * isMovingForward true.
 */
package compose.components

import com.jetbrains.toolbox.fus.FusEnums.UIGenerator

private class TabRowPreviousAction(
	private val onSwitch: (index: Int, UIGenerator) -> Unit,
	private val items: List<TabSwitchItem>,
	private val selectedTabIndex: Int
) : () -> Unit {
	override fun invoke() {
		onSwitch(
			items.getNextIndex(
				selectedTabIndex,
				isMovingForward = true
			),
			UIGenerator.KEYBOARD
		)
	}
}
