/*
 * Renders alert dialogs in a focusable popup placed by DialogPositionProvider, wrapping the
 * caller's content in a Surface with the dialog shape and the elevation that getUnit(2) returns.
 */
package compose.components

import androidx.compose.material.Surface
import androidx.compose.material.AlertDialogProvider
import androidx.compose.runtime.Composable
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupProperties
import jewel.getUnit

/**
 * An [AlertDialogProvider] with a custom position provider that centers the dialog in the window.
 */
internal object DialogProvider : AlertDialogProvider {
    @Composable
    override fun AlertDialog(
        onDismissRequest: () -> Unit,
        content: @Composable () -> Unit,
    ) {
        // Dismissal goes through the popup, which calls onDismissRequest, and focusable = true
        // lets the dialog take keyboard focus.
        Popup(
            popupPositionProvider = DialogPositionProvider,
            onDismissRequest = onDismissRequest,
            properties = PopupProperties(focusable = true),
        ) {
            Surface(shape = DialogShape(), elevation = getUnit(2)) {
                content()
            }
        }
    }
}
