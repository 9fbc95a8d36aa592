/*
 * Paints a background that switches to the hover color while the pointer is over the element.
 * Pointer enter and exit set a boolean state, which the caller may pass in or which is otherwise
 * remembered locally.
 */
@file:OptIn(androidx.compose.ui.ExperimentalComposeUiApi::class)

package compose.components.decorations

import androidx.compose.foundation.background
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerMoveFilter

import kotlin.ReplaceWith

import unnamed.HOVER_BACKGROUND

@Deprecated(
    message = "Unstable",
    replaceWith = ReplaceWith(".pointerMoveFilter().background()"),
)
@Composable
fun Modifier.hoverable(
    state: MutableState<Boolean> = remember { mutableStateOf(false) },
    hoverColor: Color = HOVER_BACKGROUND.current,
    backgroundColor: Color = Color.Transparent,
    enabled: Boolean = true
) = pointerMoveFilter(
    onEnter = { state.value = true; false },
    onExit = { state.value = false; false })
    .background(
        color = if (state.value && enabled) {
            hoverColor
        } else {
            // Otherwise, including when disabled, the plain background is drawn, even though the
            // state keeps tracking enter and exit.
            backgroundColor
        }
    )
