/*
 * Suspends in detectDown with a handler that, whenever it is called back, replaces the shared
 * tooltip text with the copied message.
 */
package components

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputScope

internal suspend fun PointerInputScope.copyTooltipDetectDown(
    copiedTooltipText: String,
    tooltipText: MutableState<String>,
) {
    detectDown(
        CopyTooltipCopiedPressHandler(
            copiedTooltipText,
            tooltipText,
        ),
    )
}
