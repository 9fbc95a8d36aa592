/*
 * Builds a vertically scrolling column whose scrollbar appears only while the pointer hovers over
 * it. ScrollableColumn records its own bounds in root coordinates and wraps a scrolling Column in
 * VerticalScrollable. It hands the shared scroll state and those bounds to its content through two
 * composition locals. VerticalScrollable stacks the optional top blinker, the content, the
 * scrollbar and the optional bottom blinker in one Box, in that order. Each blinker receives the
 * matching top or bottom padding as its height.
 */
@file:OptIn(androidx.compose.ui.ExperimentalComposeUiApi::class)

package components.layout

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.v2.ScrollbarAdapter
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.rememberScrollbarAdapter
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.input.pointer.pointerMoveFilter
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.unit.Dp

import compose.components.DEFAULT_BLINKER_HEIGHT
import compose.components.VerticalScrollbar
import compose.components.DefaultScrollbarPaddings

import jewel.unit

/**
 * Vertically scrollable column with a scrollbar. Its content can read the scroll state
 * and the column's bounds in root coordinates through [LocalVerticalScrollableState]
 * and [LocalVerticalScrollableRect].
 */
@Composable
fun ScrollableColumn(
    modifier: Modifier = Modifier,
    paddings: PaddingValues = PaddingValues(0.unit, DEFAULT_BLINKER_HEIGHT),
    scrollState: ScrollState = rememberScrollState(),
    content: @Composable () -> Unit
) {
    // Holds Rect.Zero until the first layout pass, so content composed before then reads a zero
    // rectangle. Each later position change updates this state, which recomposes and provides the
    // new bounds.
    var rect by remember { mutableStateOf<Rect>(Rect.Zero) }

    VerticalScrollable(
        scrollbarAdapter = rememberScrollbarAdapter(scrollState),
        modifier = modifier
            .onGloballyPositioned {
            // Measured in root coordinates rather than relative to the parent, so content can
            // compare it with other root-space bounds.
            rect = it.boundsInRoot()
        },
        paddings = paddings
    ) {
        // The padding comes after verticalScroll, so it sits inside the scrolled content and moves
        // with it instead of staying fixed at the edges.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(scrollState)
                .padding(paddings),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Provided inside the Column, so only this column's content can read these values.
            CompositionLocalProvider(
                LocalVerticalScrollableState provides scrollState,
                LocalVerticalScrollableRect provides rect,
            ) { content() }
        }
    }
}

/**
 * Reading either local outside a ScrollableColumn throws, because the default factory calls error.
 */
val LocalVerticalScrollableState: ProvidableCompositionLocal<ScrollState> =
    compositionLocalOf { error("LocalVerticalScrollableState が Provides されていません。") }

val LocalVerticalScrollableRect: ProvidableCompositionLocal<Rect> =
    compositionLocalOf { error("LocalVerticalScrollableRect が Provides されていません。") }

@Composable
fun VerticalScrollable(
    scrollbarAdapter: ScrollbarAdapter,
    modifier: Modifier = Modifier,
    paddings: PaddingValues = PaddingValues(0.unit, DEFAULT_BLINKER_HEIGHT),
    topBlinker: @Composable BoxScope.(blinkerHeightState: Dp) -> Unit = {},
    bottomBlinker: @Composable BoxScope.(blinkerHeightState: Dp) -> Unit = {},
    scrollbarPaddings: PaddingValues = DefaultScrollbarPaddings,
    content: @Composable () -> Unit
) {
    // Starts hidden, so the scrollbar stays invisible until the pointer first enters.
    var scrollbarVisibleState by remember { mutableStateOf(false) }

    Box(
        modifier = modifier
            // The scrollbar is shown only while the pointer is inside the area.
            .pointerMoveFilter(
                onExit = {
                    scrollbarVisibleState = false
                    false
                },
                onEnter = {
                    scrollbarVisibleState = true
                    false
                }
            ),
        contentAlignment = Alignment.TopStart
    ) {
        // Box draws later children on top, so the top blinker lies beneath the content.
        topBlinker(paddings.calculateTopPadding())

        content()

        // Composed after the content so it draws above it at the top end.
        VerticalScrollbar(
            scrollbarVisibleState,
            scrollbarAdapter,
            Modifier.align(Alignment.TopEnd),
            paddings = scrollbarPaddings
        )
        // Composed last, so the bottom blinker draws above both the content and the scrollbar.
        bottomBlinker(paddings.calculateBottomPadding())
    }
}
