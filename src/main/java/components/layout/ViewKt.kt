/*
 * Builds the common layout of a full screen as a column of header, body and an optional footer.
 * The header stacks a coloured top bar, a back link with its hotkey and the current screen's
 * title, all read from the navigator. In window mode the top bar also lets the user drag the
 * window by it. The body either scrolls or is a plain padded column, and the footer fades and
 * slides in or out from below, reporting when its animation ends.
 */
package components.layout

import androidx.compose.animation.slideIn
import androidx.compose.animation.slideOut
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.forEachGesture
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material.Divider
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.awt.ComposeWindow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp

import com.jetbrains.toolbox.OS
import com.jetbrains.toolbox.demo.LocalApplicationWindow
import com.jetbrains.toolbox.demo.LocalSettingsManager

import compose.components.decorations.FadeInOut
import compose.components.decorations.DefaultEnterTransition
import compose.components.decorations.DefaultExitTransition
import compose.components.decorations.defaultTween
import compose.components.decorations.focusableOnClick
import compose.jewel.BoxWithHotkey
import compose.navigation.NavigateBack

import jewel.JewelTheme
import jewel.unit

import navigation.LocalNavigator
import navigation.getBackLabel

import unnamed.APP_HORIZONTAL_PADDING
import unnamed.APP_VERTICAL_PADDING
import unnamed.DIVIDER_COLOR
import unnamed.HEADER_BACKGROUND

/**
 * Base composable for a full view of a [navigation.Screen].
 *
 * Provides uniform structure of visual elements such as: back label, header
 * title, content paddings and footer, as well as applying default app paddings.
 */
@Composable
fun View(
    footerModifier: Modifier = Modifier,
    footerVisible: Boolean = true,
    footerPaddings: PaddingValues = DefaultViewFooterPaddings,
    footerContent: (@Composable () -> Unit)? = null,
    onFooterAnimationEnd: ((Boolean) -> Unit)? = null,
    contentPaddings: PaddingValues = DefaultViewContentPaddings,
    contentScrollable: Boolean = true,
    content: @Composable () -> Unit,
) {
    Column(
        modifier = Modifier.focusableOnClick(),
    ) {
        ViewHeader()
        // Weight 1f gives the body whatever height the header and footer leave, which keeps the
        // footer at the bottom; scrollable content scrolls inside that space.
        ViewBody(contentPaddings, modifier = Modifier.weight(1f), contentScrollable = contentScrollable, content = content)
        // The footer is composed only when footer content is given; with footerVisible false it
        // stays composed and FadeInOut animates it out.
        footerContent?.let {
            ViewFooter(
                modifier = footerModifier.padding(footerPaddings),
                visible = footerVisible,
                onAnimationEnd = onFooterAnimationEnd,
                content = it,
            )
        }
    }
}

/**
 * Header-coloured bar. In window mode (except on Linux) the window can be
 * dragged with the mouse by this bar.
 */
@Composable
fun ViewTopSpacer(color: Color = HEADER_BACKGROUND) {
    // Collecting the settings as state recomposes this bar when they change, so toggling window
    // mode swaps between the draggable area and a plain spacer.
    val settings by LocalSettingsManager.current.settings.collectAsState()
    val spacerModifier = Modifier
        .background(color)
        .height(APP_VERTICAL_PADDING)
        .fillMaxWidth()
    // Both branches use the same modifier, so the bar looks the same either way and only the drag
    // behaviour differs.
    if (settings.ui.windowMode && !OS.isLinux()) {
        WindowDraggableArea(spacerModifier)
    } else {
        Spacer(spacerModifier)
    }
}

/**
 * Lets the window be dragged by this area when the application window is a
 * [ComposeWindow]; otherwise only shows the content.
 */
@Composable
fun WindowDraggableArea(
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit = {},
) {
    // The safe cast yields null for any window that is not a ComposeWindow, and then the content
    // is shown without drag handling.
    val currentWindow = LocalApplicationWindow.current.window as? ComposeWindow
    if (currentWindow != null) {
        // Remembering the handler keeps one instance across recompositions instead of creating a
        // new one each time.
        val handler = remember { DragHandler(currentWindow) }
        // The Unit key never changes, so the pointer coroutine is not restarted on recomposition;
        // forEachGesture calls the handler once for each new gesture after the previous one ends.
        Box(modifier = modifier.pointerInput(Unit) {
            forEachGesture { handler.handle(this) }
        }) {
            content()
        }
    } else {
        content()
    }
}

/**
 * Header of the view, including: back navigation button and label; and header
 * title label.
 */
@Composable
fun ViewHeader() {
    val navigator = LocalNavigator.current
    Column {
        ViewTopSpacer()
        Box(modifier = Modifier.background(HEADER_BACKGROUND)) {
            Column {
                JewelTheme(true) {
                    // The back link is wrapped with the NavigateBack hotkey, a label taken from
                    // the navigator, and the hotkey built from the same navigator.
                    BoxWithHotkey(NavigateBack, getBackLabel(navigator), ViewHeaderBackHotkey(navigator)) {
                        ViewHeaderBackLink(navigator)
                    }
                }
                Spacer(Modifier.height(1.unit))
                // The title is collected from the navigator's current screen, so it updates on
                // each navigation; the top padding is zero because the top spacer above already
                // supplies vertical space.
                Text(
                    text = navigator.current.collectAsState().value.title,
                    modifier = Modifier
                        .padding(
                            start = APP_HORIZONTAL_PADDING,
                            top = 0.unit,
                            end = APP_HORIZONTAL_PADDING,
                            bottom = APP_VERTICAL_PADDING
                        )
                        .fillMaxWidth(),
                    color = Color.White,
                    style = MaterialTheme.typography.h1,
                )
            }
        }
    }
}

/**
 * Footer of the view, including horizontal row of custom content items and
 * delimiter.
 */
@Composable
fun ViewFooter(
    modifier: Modifier = Modifier,
    visible: Boolean = true,
    onAnimationEnd: ((Boolean) -> Unit)? = null,
    content: @Composable () -> Unit,
) {
    // Each slide offset is the footer's own height, so a 40px tall footer enters from 40px below
    // its place and exits by moving 40px down while fading.
    FadeInOut(
        visible = visible,
        enter = DefaultEnterTransition + slideIn(defaultTween()) { IntOffset(0, it.height) },
        exit = DefaultExitTransition + slideOut(defaultTween()) { IntOffset(0, it.height) },
        onAnimationEnd = onAnimationEnd,
    ) {
        Column {
            // The divider has zero padding and sits outside the row, so the footer padding passed
            // in through the modifier insets only the items and never the line.
            ViewDelimiter(PaddingValues(0.dp))
            Row(modifier = modifier) { content() }
        }
    }
}

/**
 * Body typically representing the window's content. Intermediate column with
 * paddings. Enables scrolling if required.
 */
@Composable
fun ViewBody(
    paddingValues: PaddingValues,
    modifier: Modifier = Modifier,
    contentScrollable: Boolean = true,
    content: @Composable () -> Unit,
) {
    // Padding goes to ScrollableColumn in the scrollable case, and directly onto the plain column
    // otherwise.
    if (contentScrollable) {
        ScrollableColumn(
            modifier = modifier,
            paddings = paddingValues,
            content = content,
        )
    } else {
        Column(
            modifier = modifier
                .padding(paddingValues),
        ) {
            content()
        }
    }
}

@Composable
fun ViewDelimiter(padding: PaddingValues = ViewDelimiterDefaultPadding) {
    // The colour is read from DIVIDER_COLOR at composition, so each delimiter takes the value
    // current where it is placed.
    Divider(
        modifier = Modifier.padding(padding),
        color = DIVIDER_COLOR.current,
    )
}

/**
 * Content and footer use the same default insets, the app's horizontal and vertical padding.
 */
val DefaultViewContentPaddings = PaddingValues(horizontal = APP_HORIZONTAL_PADDING, vertical = APP_VERTICAL_PADDING)
val DefaultViewFooterPaddings = PaddingValues(horizontal = APP_HORIZONTAL_PADDING, vertical = APP_VERTICAL_PADDING)
/**
 * The default delimiter has no side inset and 2.5 units of space above and below.
 */
val ViewDelimiterDefaultPadding = PaddingValues(horizontal = 0.unit, vertical = 2.5.unit)
