/*
 * Wraps a placeable and an offset as a placement lambda that places the placeable at that offset's
 * x and y.
 */
package compose.components

import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.unit.IntOffset

private class OffsetPlacement(
	private val placeable: Placeable,
	private val offset: IntOffset
) : (Placeable.PlacementScope) -> Unit {
	override fun invoke(scope: Placeable.PlacementScope) {
		with(scope) {
			placeable.place(offset.x, offset.y)
		}
	}
}
