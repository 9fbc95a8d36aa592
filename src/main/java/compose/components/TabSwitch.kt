/*
 * Draws a horizontal, scrollable strip of tabs above the content of the selected tab, and changes
 * the selection on a click or on the ChangeTab and ChangeTabBack shortcuts. TabSwitch passes the
 * items and the selected index to TabSwitchTabRow, which emits one TabButton per item into
 * TabSwitchScrollableTabRow. It also passes them to TabSwitchTabContent, which crossfades to that
 * item's content. The row measures and places the tabs itself with SubcomposeLayout, then
 * subcomposes the indicator from the measured tab positions. Selection is not stored here: clicks
 * and shortcuts only call onSwitch, and the caller must pass the new index back in.
 */
@file:OptIn(androidx.compose.ui.ExperimentalComposeUiApi::class)

package compose.components

import androidx.compose.animation.Crossfade
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.TooltipArea
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.material.ContentAlpha
import androidx.compose.material.LocalContentAlpha
import androidx.compose.material.LocalContentColor
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material.TabRowDefaults
import androidx.compose.material.Text
import androidx.compose.material.contentColorFor
import androidx.compose.material.primarySurface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerIconDefaults
import androidx.compose.ui.input.pointer.pointerMoveFilter
import androidx.compose.ui.layout.SubcomposeLayout
import androidx.compose.ui.layout.layout
import androidx.compose.ui.layout.layoutId
import androidx.compose.ui.platform.debugInspectorInfo
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import com.jetbrains.toolbox.fus.FusEnums.UIGenerator
import components.layout.ScrollableColumn
import compose.components.decorations.DEFAULT_ANIMATION_DURATION
import compose.components.decorations.FAST_ANIMATION_DURATION
import compose.components.decorations.defaultTween
import compose.jewel.cursor
import compose.navigation.ChangeTab
import compose.navigation.ChangeTabBack
import jewel.NoIndication
import jewel.unit
import unnamed.APP_HORIZONTAL_PADDING
import unnamed.DisposableShortcutSubscription
import unnamed.SECONDARY_TEXT_COLOR

private val ContentVerticalPadding = 2.5.unit
private val TabHeight = 5.5.unit
private val TabTopFiller = 1.unit
private val SelectedTabFontWeight = FontWeight.Medium
private val DefaultTabFontWeight = FontWeight.Medium
/**
 * Pixel offset, not Dp: withoutSizeConstraints places the badge text 8 px to the right of its
 * anchor Box and 0 px down.
 */
internal val DefaultBadgeOffset = IntOffset(8, 0)

val DefaultTabHeight = TabHeight
val DefaultTabSwitchContentPadding = PaddingValues(horizontal = 0.unit, vertical = ContentVerticalPadding)

@Composable
fun TabSwitchLayout(
    modifier: Modifier = Modifier,
    tabRow: @Composable RowScope.() -> Unit,
    tabContent: @Composable () -> Unit
) {
    // The tab row sits above tabContent, and both are aligned to the start edge of the column.
    Column(modifier, Arrangement.Top, Alignment.Start) {
        Row(verticalAlignment = Alignment.Top) {
            tabRow()
        }
        tabContent()
    }
}

@Composable
fun TabSwitch(
    items: List<TabSwitchItem>,
    selectedTabIndex: Int,
    onSwitch: (index: Int, UIGenerator) -> Unit,
    modifier: Modifier = Modifier,
    edgePadding: Dp = APP_HORIZONTAL_PADDING,
    tabDelimiter: Dp = APP_HORIZONTAL_PADDING
) {
    // An empty list is rejected up front. The indicator and the crossfaded content both index
    // items by selectedTabIndex, so that index must also lie in 0 until items.size.
    require(items.isNotEmpty()) { "{bbb373bfc7e85959}" }
    TabSwitchLayout(
        modifier = modifier,
        tabRow = {
            TabSwitchTabRow(items, selectedTabIndex, onSwitch, edgePadding = edgePadding, tabDelimiter = tabDelimiter)
        },
        tabContent = {
            TabSwitchTabContent(items, selectedTabIndex)
        }
    )
}

// Finds the next enabled tab in the given direction, wrapping around at the ends
private fun getNextIndex(items: List<TabSwitchItem>, currentIndex: Int, increaseIndex: Boolean = true): Int {
    require(items.isNotEmpty()) { "{bbb373bfc7e85959}" }
    // With a single item the current index is returned as it is, even if that item is disabled.
    if (items.size == 1) {
        return currentIndex
    }
    val step = if (increaseIndex) 1 else -1
    // lastIndex is the edge in the direction of travel and firstIndex is the edge the search wraps
    // to: size - 1 and 0 going forward, 0 and size - 1 going backward.
    val lastIndex = if (increaseIndex) items.size - 1 else 0
    val firstIndex = if (increaseIndex) 0 else items.size - 1
    val nextIndex = if (currentIndex == lastIndex) firstIndex else currentIndex + step
    // A disabled neighbour makes the search continue from it. Example with three items, moving
    // forward from 2: 2 is lastIndex, so the next index is 0; if item 0 is disabled, the call
    // recurses from 0 and returns 1 when item 1 is enabled. Moving backward from 0 gives 2.
    return if (items[nextIndex].enabled) nextIndex else getNextIndex(items, nextIndex, increaseIndex)
}

/**
 * An extension receiver becomes the first JVM parameter, so this function and the private one both
 * compile to getNextIndex(List, int, boolean). The separate JVM name keeps the two signatures
 * apart.
 */
@JvmName("nextIndexOf")
internal fun List<TabSwitchItem>.getNextIndex(currentIndex: Int, isMovingForward: Boolean) = getNextIndex(this, currentIndex, isMovingForward)

@Composable
fun TabSwitchTabRow(
    items: List<TabSwitchItem>,
    selectedTabIndex: Int,
    onSwitch: (index: Int, UIGenerator) -> Unit,
    modifier: Modifier = Modifier,
    edgePadding: Dp = APP_HORIZONTAL_PADDING,
    tabDelimiter: Dp = APP_HORIZONTAL_PADDING
) {
    require(items.isNotEmpty()) { "{bbb373bfc7e85959}" }
    // The shortcut handlers close over the items and selectedTabIndex of the composition that
    // created them, and selectedTabIndex is also passed to the subscription. Both handlers report
    // UIGenerator.NONE as their source.
    DisposableShortcutSubscription(selectedTabIndex) {
        addShortcut(ChangeTab) {
            onSwitch(getNextIndex(items, selectedTabIndex, true), UIGenerator.NONE)
        }
        addShortcut(ChangeTabBack) {
            onSwitch(getNextIndex(items, selectedTabIndex, false), UIGenerator.NONE)
        }
    }

    // The row height is fixed to DefaultTabHeight. The indicator reads
    // tabPositions[selectedTabIndex], so the index must match a laid-out tab.
    TabSwitchScrollableTabRow(
        selectedTabIndex = selectedTabIndex,
        modifier = modifier.height(DefaultTabHeight),
        backgroundColor = MaterialTheme.colors.surface,
        edgePadding = edgePadding,
        tabDelimiter = tabDelimiter,
        indicator = { tabPositions: List<TabSwitchTabPosition> ->
            TabRowDefaults.Indicator(
                modifier = Modifier.tabSwitchTabIndicatorOffset(tabPositions[selectedTabIndex]),
                height = 3.dp,
                color = MaterialTheme.colors.primary
            )
        },
        tabs = {
            items.forEachIndexed { index, item ->
                TabButton(item, item.tooltip, selected = index == selectedTabIndex) {
                    // selectable receives each item's enabled flag, so a disabled tab does not
                    // report a click. Clicking the already selected tab still reports its own
                    // index.
                    onSwitch(index, UIGenerator.NONE)
                }
            }
        }
    )
}

@Composable
fun TabSwitchTabContent(
    items: List<TabSwitchItem>,
    selectedTabIndex: Int,
    modifier: Modifier = Modifier
) {
    require(items.isNotEmpty()) { "{97f1e6dbb8df06de}" }
    Box(modifier.fillMaxSize()) {
        // Crossfade is keyed on the index, so during a switch both the old and the new content are
        // composed while they fade over defaultTween. items[tabIndex] throws if the index is
        // outside the list.
        Crossfade(selectedTabIndex, animationSpec = defaultTween()) { tabIndex ->
            val item = items[tabIndex]
            // Scrollable items get their content padding inside the scroll container. Other items
            // pad a plain Column that fills the box and does not scroll.
            if (item.scrollable) {
                ScrollableColumn(Modifier.fillMaxSize(), item.contentPadding) {
                    item.content()
                }
            } else {
                Column(Modifier.fillMaxSize().padding(item.contentPadding)) {
                    item.content()
                }
            }
        }
    }
}

@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun TabButton(
    item: TabSwitchItem,
    tooltip: @Composable (() -> Unit)? = null,
    selected: Boolean,
    onClick: () -> Unit
) {
    // When a tooltip is given, the tab is wrapped so that hovering over it shows the tooltip;
    // otherwise the same tab is emitted directly.
    if (tooltip != null) {
        TooltipArea(tooltip = tooltip) {
            TabSwitchTab(
                selected = selected,
                onClick = onClick,
                modifier = item.modifier,
                enabled = item.enabled,
                badge = item.badge,
                content = item.tabContent
            )
        }
    } else {
        TabSwitchTab(
            selected = selected,
            onClick = onClick,
            modifier = item.modifier,
            enabled = item.enabled,
            badge = item.badge,
            content = item.tabContent
        )
    }

    // This badge text carries a layoutId, and TabSwitchScrollableTabRow drops every child with a
    // layoutId before measuring, so the row neither measures nor places it. TabSwitchTab
    // separately draws item.badge inside the tab itself.
    item.badge?.let { badge ->
        BadgeLayout(badge, selected)
    }
}

@Composable
private fun BadgeLayout(
    badge: String,
    selected: Boolean
) {
    Text(
        badge,
        Modifier.layoutId("{a813919b9df4edfd}"),
        fontWeight = if (selected) SelectedTabFontWeight else DefaultTabFontWeight,
        style = MaterialTheme.typography.body1
    )
}

// Measures the content without max size limits, keeping the parent's width and shifting it by offset
private fun Modifier.withoutSizeConstraints(offset: IntOffset = DefaultBadgeOffset): Modifier {
    // The child gets an unbounded max width and height, but the reported width stays the incoming
    // maxWidth and the height is the child's height. The child is placed at offset and may draw
    // beyond these bounds.
    return layout { measurable, constraints ->
        val placeable = measurable.measure(
            constraints.copy(
                maxWidth = Constraints.Infinity,
                maxHeight = Constraints.Infinity
            )
        )
        layout(constraints.maxWidth, placeable.height) {
            placeable.place(offset.x, offset.y)
        }
    }
}

/**
 * Text-only overload: it builds the content slot as a Text that uses the style computed by the
 * main overload.
 */
@Composable
private fun TabSwitchTab(
    text: String,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    badge: String? = null
) {
    TabSwitchTab(
        selected = selected,
        onClick = onClick,
        modifier = modifier,
        enabled = enabled,
        badge = badge,
        content = { textStyle -> Text(text, style = textStyle) }
    )
}

@Composable
private fun TabSwitchTab(
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    badge: String? = null,
    content: @Composable (TextStyle) -> Unit
) {
    val fontWeight = if (selected) SelectedTabFontWeight else DefaultTabFontWeight
    // The hover and focus flags belong to this tab and change only while it is enabled, so a tab
    // disabled during a hover keeps its last flags.
    var hoveredState by remember { mutableStateOf(false) }
    var focusedState by remember { mutableStateOf(false) }

    // The hand cursor shows only on enabled, unselected tabs. selectable uses NoIndication and
    // Role.Tab and ignores clicks when enabled is false. Both pointerMoveFilter handlers return
    // false, so move events are not consumed.
    Column(
        modifier = modifier.height(DefaultTabHeight)
            .cursor(PointerIconDefaults.Hand, !selected && enabled)
            .onFocusChanged { focusState ->
                if (enabled) {
                    focusedState = focusState.isFocused
                }
            }
            .selectable(
                selected = selected,
                interactionSource = remember { MutableInteractionSource() },
                indication = NoIndication,
                enabled = enabled,
                role = Role.Tab,
                onClick = onClick
            )
            .pointerMoveFilter(
                onExit = {
                    if (enabled) hoveredState = false
                    false
                },
                onEnter = {
                    if (enabled) hoveredState = true
                    false
                }
            )
            .fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center
    ) {
        val unselectedColor =
            if (enabled) SECONDARY_TEXT_COLOR.current() else SECONDARY_TEXT_COLOR.current().copy(
                alpha = ContentAlpha.disabled
            )
        // This alpha is shared by the selected color and the badge color, so a disabled tab dims
        // both its label and its badge.
        val contentAlpha = if (enabled) ContentAlpha.high else ContentAlpha.disabled
        val selectedColor = LocalContentColor.current.copy(alpha = contentAlpha)

        // A tab shows the unselected secondary color only when it is unselected, unhovered and
        // unfocused; otherwise it takes LocalContentColor. Disabled tabs use ContentAlpha.disabled
        // in either color. The change animates with FAST_ANIMATION_DURATION while the tab is
        // hovered or focused and with DEFAULT_ANIMATION_DURATION otherwise.
        val color by animateColorAsState(
            targetValue = if (!selected && !hoveredState && !focusedState) unselectedColor else selectedColor,
            animationSpec = defaultTween(if (!hoveredState && !focusedState) DEFAULT_ANIMATION_DURATION else FAST_ANIMATION_DURATION)
        )

        Spacer(Modifier.height(TabTopFiller))

        Row(verticalAlignment = Alignment.Top) {
            content(MaterialTheme.typography.subtitle2.copy(color = color, fontWeight = fontWeight))

            badge?.let {
                // requiredSize fixes the Box, and withoutSizeConstraints receives that fixed size
                // as its constraints. The row therefore reserves only that size for the badge,
                // while the text, measured unbounded, is drawn at DefaultBadgeOffset from the Box
                // and extends past the label.
                Box(Modifier.requiredSize(0.unit).withoutSizeConstraints()) {
                    Text(
                        it,
                        color = MaterialTheme.colors.primary.copy(alpha = contentAlpha),
                        fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.body2
                    )
                }
            }
        }
    }
}

@Composable
private fun TabSwitchScrollableTabRow(
    selectedTabIndex: Int,
    modifier: Modifier = Modifier,
    backgroundColor: Color = MaterialTheme.colors.primarySurface,
    contentColor: Color = contentColorFor(backgroundColor),
    edgePadding: Dp = APP_HORIZONTAL_PADDING,
    tabDelimiter: Dp = APP_HORIZONTAL_PADDING,
    indicator: @Composable (tabPositions: List<TabSwitchTabPosition>) -> Unit = { tabPositions ->
        TabRowDefaults.Indicator(
            Modifier.tabSwitchTabIndicatorOffset(tabPositions[selectedTabIndex]),
            color = MaterialTheme.colors.secondary.copy(alpha = LocalContentAlpha.current)
        )
    },
    tabs: @Composable () -> Unit,
) {
    // selectableGroup groups the tabs for accessibility, alongside the Role.Tab set on each tab.
    Surface(modifier = modifier.selectableGroup(), color = backgroundColor, contentColor = contentColor) {
        val scrollState = rememberScrollState()
        val coroutineScope = rememberCoroutineScope()
        // This object is recreated only when the scroll state or coroutine scope changes, and it
        // receives the layout result after each placement pass.
        val scrollableTabData = remember(scrollState, coroutineScope) {
            TabSwitchScrollableTabData(scrollState, coroutineScope)
        }

        SubcomposeLayout(
            Modifier.fillMaxWidth()
                .wrapContentSize(Alignment.CenterStart)
                .horizontalScroll(scrollState)
                .clipToBounds()
        ) { constraints ->
            // Tabs are placed in a row separated by tabDelimiter, with edgePadding on both sides
            val padding = edgePadding.roundToPx()
            val delimiter = tabDelimiter.roundToPx()
            // Children with a layoutId are excluded. Each remaining tab is measured with minWidth
            // 0; horizontalScroll passes an unbounded max width, so a tab's fillMaxWidth cannot
            // stretch it and the tab takes its content width.
            val tabPlaceables = subcompose(tabs, tabs).filter { it.layoutId == null }.map { it.measure(constraints.copy(minWidth = 0)) }
            // Example: with padding 16 px, delimiter 16 px and tabs 50, 70 and 40 px wide, the
            // width is 32 + 160 + 32 = 224 px. With no tabs, size - 1 is -1, which is coerced to
            // 0, and the height falls back to 0.
            val layoutWidth = padding * 2 + tabPlaceables.sumOf { it.width } +
                delimiter * (tabPlaceables.size - 1).coerceAtLeast(0)
            val layoutHeight = tabPlaceables.maxOfOrNull { it.height } ?: 0
            layout(layoutWidth, layoutHeight) {
                val tabPositions = mutableListOf<TabSwitchTabPosition>()
                // In the example the lefts are 16, 82 and 168 px. Each is stored in Dp with its
                // width, in item order, so selectedTabIndex indexes this list.
                var left = padding
                tabPlaceables.forEach { placeable ->
                    placeable.placeRelative(left, 0)
                    tabPositions.add(TabSwitchTabPosition(left.toDp(), placeable.width.toDp()))
                    left += placeable.width + delimiter
                }
                // The indicator is subcomposed during placement because it needs tabPositions. It
                // is measured at exactly the row's size and placed at its origin, leaving
                // tabSwitchTabIndicatorOffset to position the bar.
                subcompose(indicator) { indicator(tabPositions) }.forEach {
                    it.measure(Constraints.fixed(layoutWidth, layoutHeight)).placeRelative(0, 0)
                }
                // Called after every tab is placed, so the helper gets the complete positions
                // together with the edge padding and the selected index.
                scrollableTabData.onLaidOut(this@SubcomposeLayout, padding, tabPositions, selectedTabIndex)
            }
        }
    }
}

private fun Modifier.tabSwitchTabIndicatorOffset(
    currentTabPosition: TabSwitchTabPosition
): Modifier = composed(
    inspectorInfo = debugInspectorInfo {
        name = "{6e7fbd5384dadc53}"
        value = currentTabPosition
    }
) {
    // The left edge and the width animate separately with defaultTween, so the bar both slides and
    // resizes when the selection moves between tabs of different widths.
    val indicatorOffset by animateDpAsState(
        currentTabPosition.left,
        defaultTween()
    )
    val currentTabWidth by animateDpAsState(
        currentTabPosition.width,
        defaultTween()
    )
    // The full-width wrapper aligned to BottomStart puts the bar at the bottom of the row. It is
    // then shifted by the animated left edge and given the animated width.
    fillMaxWidth()
        .wrapContentSize(Alignment.BottomStart)
        .offset(x = indicatorOffset)
        .width(currentTabWidth)
}
