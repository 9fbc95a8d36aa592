/*
 * Waits for one pointer press, then calls the handler's register method.
 */
package components.layout

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.ui.input.pointer.PointerInputScope

internal suspend fun PointerInputScope.detectWindowDrag(handler: DragHandler) =

    awaitPointerEventScope {
        awaitFirstDown()

        // Runs once per invocation, only after the press arrives.
        handler.register()
    }
