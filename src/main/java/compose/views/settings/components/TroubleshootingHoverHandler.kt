/*
 * Hover callback for the troubleshooting text that keeps three shared states in step. When
 * copyButtonHovered finds the pointer over the copy button in the current layout, it applies
 * linkHoverColor, shows a hand cursor and enables the copy button. Elsewhere it restores linkColor
 * and the default cursor and disables the button. It returns false in both cases.
 */
package compose.views.settings.components

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.PointerIconDefaults
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextLayoutResult

internal class TroubleshootingHoverHandler(
    private val troubleshootText: AnnotatedString,
    private val linkHoverColor: Color,
    private val linkColor: Color,
    private val layoutResult: MutableState<TextLayoutResult?>,
    private val color: MutableState<Color>,
    private val cursor: MutableState<PointerIcon>,
    private val copyButtonEnabledState: MutableState<Boolean>
) : (Offset) -> Boolean {

    override fun invoke(offset: Offset): Boolean {
        if (copyButtonHovered(layoutResult.value, troubleshootText, offset)) {
           color.value = linkHoverColor
            cursor.value = PointerIconDefaults.Hand
            copyButtonEnabledState.value = true
        } else {
            color.value = linkColor
            cursor.value = PointerIconDefaults.Default
            copyButtonEnabledState.value = false
        }
        return false
    }

}
