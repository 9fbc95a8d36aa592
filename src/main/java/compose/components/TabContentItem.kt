/*
 * Composable lambda that renders the selected tab item's content.
 */
package compose.components

import androidx.compose.runtime.Composable

private class TabContentItem(
	private val selectedItem: TabSwitchItem
): @Composable () -> Unit {
	@Composable
	override fun invoke() {
			selectedItem.content()
	}
}
