/*
 * Gives a composable keyboard focus when it is tapped, by attaching a remembered focus requester,
 * a focus target and a tap detector to the same node.
 */
package compose.components.decorations

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.focusTarget
import androidx.compose.ui.input.pointer.pointerInput

fun Modifier.focusableOnClick(): Modifier = composed {
    // Remembering keeps the same requester across recompositions, so the tap asks focus for the
    // node it is bound to.
    val focusRequester = remember { FocusRequester() }
    focusRequester(focusRequester)
        .focusTarget()
        .pointerInput(Unit) {
            detectTapGestures(onTap = { focusRequester.requestFocus() })
        }
}
