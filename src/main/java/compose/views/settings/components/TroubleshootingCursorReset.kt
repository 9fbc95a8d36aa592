/*
 * Callback that sets the shared pointer icon back to the default cursor and always returns false,
 * as the hover handler does.
 */
package compose.views.settings.components

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.PointerIconDefaults

internal class TroubleshootingCursorReset(private val cursor: MutableState<PointerIcon>) : () -> Boolean {

    override fun invoke(): Boolean {
        cursor.value = PointerIconDefaults.Default
        return false
    }

}
