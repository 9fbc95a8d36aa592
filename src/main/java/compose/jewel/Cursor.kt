/*
 * Modifier extension that shows the given hover pointer icon only when enabled, otherwise
 * returning the modifier unchanged.
 */
package compose.jewel

import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon

public fun Modifier.cursor(
    icon: PointerIcon,
    enabled: Boolean = true,
): Modifier =
    if (enabled) {
        pointerHoverIcon(icon)
    } else {
        this
    }
