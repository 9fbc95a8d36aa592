/*
 * Describes what one tab of a tab switch must supply, and scrolls a horizontal tab row so that the
 * selected tab ends up in the middle. TabSwitchItemTitleImpl fills that contract with a title and
 * an optional caption. After each layout, TabSwitchScrollableTabData is fed the measured tab
 * positions and animates the shared ScrollState in the given coroutine scope. Between calls it
 * remembers the last index it handled, so it scrolls only when the selection changes.
 */
package compose.components

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import unnamed.SECONDARY_TEXT_COLOR

interface TabSwitchItem {
    /**
     * Takes the style to draw with as its argument instead of choosing one itself.
     */
    val tabContent: @Composable (TextStyle) -> Unit
    val modifier: Modifier
    val badge: String?
    val tooltip: (@Composable () -> Unit)?
    val scrollable: Boolean
    val enabled: Boolean
    val contentPadding: PaddingValues
    val content: @Composable () -> Unit
}

// A tab showing its title, with an optional small text under it and a hotkey tooltip.
class TabSwitchItemTitleImpl(
    title: String,
    override val contentPadding: PaddingValues = DefaultTabSwitchContentPadding,
    override val enabled: Boolean = true,
    selected: Boolean? = null,
    onTabClick: (() -> Unit)? = null,
    iconContentDescription: String? = null,
    isLast: Boolean = false,
    underTitleText: String? = null,
    hotKeyTooltip: (@Composable () -> Unit)? = null,
    highlighted: Boolean = false,
    override val scrollable: Boolean = true,
    override val content: @Composable () -> Unit = {},
) : TabSwitchItem {
    // Centres the title above the optional caption; a highlighted title keeps the given style but
    // turns bold.
    override val tabContent: @Composable (TextStyle) -> Unit = { style ->
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Text(title, style = if (highlighted) style.copy(fontWeight = FontWeight.Bold) else style)
            underTitleText?.let { Text(it, color = SECONDARY_TEXT_COLOR.current, style = MaterialTheme.typography.caption) }
        }
    }
    override val modifier: Modifier = Modifier
    override val badge: String? = null
    override val tooltip: (@Composable () -> Unit)? = hotKeyTooltip
}

// Position of a tab in the row (as material's TabPosition).
data class TabSwitchTabPosition(val left: Dp, val width: Dp) {
    val right: Dp get() = left + width
}

// Scrolls the tab row so the selected tab is centered when the selection changes (as material's ScrollableTabData).
class TabSwitchScrollableTabData(private val scrollState: ScrollState, private val coroutineScope: CoroutineScope) {
    /**
     * Index handled by the last call; it is null until the first layout, so the first call always
     * goes on to compute a scroll.
     */
    private var selectedTab: Int? = null

    fun onLaidOut(density: Density, edgeOffset: Int, tabPositions: List<TabSwitchTabPosition>, selectedTab: Int) {
        if (this.selectedTab == selectedTab) return
        this.selectedTab = selectedTab
        // The index is stored before this check, so an index with no position is not looked at
        // again until a different one arrives.
        val tab = tabPositions.getOrNull(selectedTab) ?: return
        val offset = with(density) {
            // This line is reached only when a tab was found, so the list is not empty and last()
            // cannot throw. Content width is the last tab's right edge plus edgeOffset; the
            // visible width is that minus the largest scroll.
            val totalWidth = tabPositions.last().right.roundToPx() + edgeOffset
            val visibleWidth = totalWidth - scrollState.maxValue
            // With tabs 100 px wide at 0, 100 and 200, edgeOffset 20 and maxValue 120: total 320,
            // visible 200, and tab 2 gives 200 − (100 − 50) = 150, which is clamped to 120.
            val centered = tab.left.roundToPx() - (visibleWidth / 2 - tab.width.roundToPx() / 2)
            centered.coerceIn(0, (totalWidth - visibleWidth).coerceAtLeast(0))
        }
        // Scrolling is animated only when the target differs from the current position.
        if (scrollState.value != offset) coroutineScope.launch { scrollState.animateScrollTo(offset) }
    }
}
