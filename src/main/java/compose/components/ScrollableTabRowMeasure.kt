/*
 * Measures and places a scrolling tab row through subcomposition. Tabs are measured first, with
 * badge children split off and keyed by the tab they follow. Width adds edge padding on both
 * sides, delimiters between tabs, tab widths and each badge's width plus the badge offset, while
 * height is the tallest tab. Placement lays tabs out left to right, passes their dp positions to
 * the indicator drawn over the whole row, then reports the result to the scroll data.
 */
package compose.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.layout.SubcomposeMeasureScope
import androidx.compose.ui.layout.layoutId
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp

// Encoded strings of the measure step: [0] is the tabs slot id, [2] the layout id of badges
private val measureStrings: Array<String?> = decodeStringTable("", 3, 4, ::decodeMeasureString)

// Encoded strings of the placement step: [0] is the indicator slot id
private val placementStrings: Array<String?> = decodeStringTable("", 2, 9, ::decodePlacementString)

private class ScrollableTabRowMeasure(
    private val edgePadding: Dp,
    private val tabDelimiter: Dp,
    private val tabs: @Composable () -> Unit,
    private val scrollableTabData: TabSwitchScrollableTabData,
    private val selectedTabIndex: Int,
    private val indicator: @Composable (tabPositions: List<TabSwitchTabPosition>) -> Unit
) : (SubcomposeMeasureScope, Constraints) -> MeasureResult {

	override fun invoke(
		scope: SubcomposeMeasureScope,
		constraints: Constraints
	): MeasureResult {
		val edgePaddingPx = scope.roundToPx(edgePadding)
		val tabDelimiterPx = scope.roundToPx(tabDelimiter)

		// Dropping minWidth lets each tab and badge take its own width while keeping the row's max
		// limits.
		val padding = constraints.copy(minWidth = 0)
		val badgePlaceables = mutableMapOf<Int, Placeable>()

		// Badges are measured separately and keyed by the index of the tab they follow
		val tabPlaceables = scope.subcompose(measureStrings[0], tabs).mapIndexed { index, measurable ->
			if (measurable.layoutId == measureStrings[2]) {
				// Child index minus one minus earlier badges gives the preceding tab's index among
				// the tabs; e.g. children tab, badge, tab, tab, badge key their badges to 0 and 2.
				badgePlaceables[index - 1 - badgePlaceables.size] = measurable.measure(padding)
				null
			} else {
				measurable.measure(padding)
			}
		}.filterNotNull()

		// E.g. edge 16px, delimiter 8px, tabs 50, 60, 70 and a 20px badge after tab 0 give 32 + 16
		// + 180 + 20 + DefaultBadgeOffset.x.
		val layoutWidth = edgePaddingPx * 2 + (tabPlaceables.size - 1).coerceAtLeast(minimumValue = 0) * tabDelimiterPx +
			tabPlaceables.sumOf { it.width } +
			tabPlaceables.foldIndexed(initial = 0) { index, acc, _ ->
				acc + if (badgePlaceables.containsKey(index)) {
					badgePlaceables.getValue(index).width + DefaultBadgeOffset.x
				} else {
					0
				}
			}
		val layoutHeight: Int = tabPlaceables.maxOfOrNull { it.height } ?: 0

		return scope.layout(layoutWidth, layoutHeight) {
			// Place the tabs
			val tabPositions = mutableListOf<TabSwitchTabPosition>()
			var left = edgePaddingPx
			tabPlaceables.forEachIndexed { index, placeable ->
				placeable.placeRelative(left, 0)
				tabPositions += with(scope) { TabSwitchTabPosition(left.toDp(), placeable.width.toDp()) }
				// No delimiter follows the last tab, matching the size minus one gaps counted in
				// layoutWidth.
				if (index + 1 < tabPlaceables.size) {
					left += placeable.width + tabDelimiterPx
				}

				if (badgePlaceables.containsKey(index)) {
					left += badgePlaceables.getValue(index).width + DefaultBadgeOffset.x
				}
			}

			// Place the indicator after the tabs, so it is drawn on top of them.
			scope.subcompose(placementStrings[0]) {
				indicator(tabPositions)
			}.forEach { measurable ->
				val placeable = measurable.measure(Constraints.fixed(width = layoutWidth, height = layoutHeight))
				placeable.placeRelative(x = 0, y = 0)
			}

			// Called inside the placement block, once tabPositions holds every tab for this pass.
			scrollableTabData.onLaidOut(
				scope,
				edgePaddingPx,
				tabPositions,
				selectedTabIndex
			)
		}
	}
}

// Splits a packed table into its entries; after the first, each entry is preceded by a char holding its length
private fun decodeStringTable(packed: String, count: Int, firstLength: Int, decode: (String) -> String): Array<String?> {
	val table = Array<String?>(count) { "" }
	var index = 0
	var length = firstLength
	// Starting at -1 makes the loop's increment land on 0 first, then just past each length char.
	var position = -1
	while (true) {
		position++
		table[index++] = decode(packed.substring(position, minOf(position + length, packed.length)))
		position += length
		if (position >= packed.length) {
			break
		}
		length = packed[position].code
	}
	return table
}

private fun decodeMeasureString(text: String): String {
	val chars = text.toCharArray()
	if (chars.size == 1) {
		// A single-char entry gets an extra XOR first; then every char is XORed with 2 xor a key
		// repeating every seven positions.
		chars[0] = (chars[0].code xor 0x29).toChar()
	}
	for (i in chars.indices) {
		val shift = when (i % 7) {
			0 -> 69
			1 -> 13
			2 -> 62
			3 -> 4
			4 -> 99
			5 -> 72
			else -> 41
		}
		chars[i] = (chars[i].code xor (2 xor shift)).toChar()
	}
	return String(chars).intern()
}

private fun decodePlacementString(text: String): String {
	val chars = text.toCharArray()
	if (chars.size == 1) {
		chars[0] = (chars[0].code xor 0x67).toChar()
	}
	for (i in chars.indices) {
		val shift = when (i % 7) {
			0 -> 114
			1 -> 30
			2 -> 109
			3 -> 69
			4 -> 96
			5 -> 6
			else -> 103
		}
		// Same scheme as decodeMeasureString, with its own keys and 63 as the mixing constant.
		chars[i] = (chars[i].code xor (63 xor shift)).toChar()
	}
	return String(chars).intern()
}

private fun Density.roundToPx(dp: Dp): Int = dp.roundToPx()
