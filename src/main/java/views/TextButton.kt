package views

import androidx.compose.foundation.clickable
import androidx.compose.foundation.hoverable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.text.TextStyle
import unnamed.WARNING_TEXT_COLOR

// The text button of the main header and the colours it is drawn with.

object Colors {
    // The header is always dark
    val YELLOW: Color = WARNING_TEXT_COLOR.dark
}

class TextButtonStyle(
    val foreground: Color,
    val foregroundHovered: Color,
    val foregroundFocused: Color,
    val textStyle: TextStyle,
) {
    companion object {
        fun textButtonStyle(
            foreground: Color,
            foregroundHovered: Color,
            foregroundFocused: Color,
            textStyle: TextStyle,
        ) = TextButtonStyle(foreground, foregroundHovered, foregroundFocused, textStyle)
    }
}

@Composable
fun TextButton(text: String, onClick: () -> Unit, style: TextButtonStyle) {
    val interactionSource = remember { MutableInteractionSource() }
    val hovered by interactionSource.collectIsHoveredAsState()
    val focused by interactionSource.collectIsFocusedAsState()
    Text(
        text,
        modifier = Modifier
            .hoverable(interactionSource)
            .clickable(interactionSource, indication = null, onClick = onClick)
            .pointerHoverIcon(PointerIcon.Hand),
        color = when {
            hovered -> style.foregroundHovered
            focused -> style.foregroundFocused
            else -> style.foreground
        },
        style = style.textStyle,
    )
}
