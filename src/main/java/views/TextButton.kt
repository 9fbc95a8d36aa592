package views

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import jewel.Link
import unnamed.WARNING_TEXT_COLOR

// The text button of the main header and the colours it is drawn with.

object Colors {
    // The header is always dark
    val YELLOW: Color = WARNING_TEXT_COLOR.dark
}

/**
 * The colours and text style TextButton is drawn with. All four fields are required, with no
 * defaults.
 */
class TextButtonStyle(
    val foreground: Color,
    val foregroundHovered: Color,
    val foregroundFocused: Color,
    val textStyle: TextStyle,
) {
    companion object {
        /**
         * Forwards its arguments unchanged and in the same order to the constructor.
         */
        fun textButtonStyle(
            foreground: Color,
            foregroundHovered: Color,
            foregroundFocused: Color,
            textStyle: TextStyle,
        ) = TextButtonStyle(foreground, foregroundHovered, foregroundFocused, textStyle)
    }
}

// drawn as the kit's link, in the colours of the style
@Composable
fun TextButton(text: String, onClick: () -> Unit, style: TextButtonStyle) =
    Link(text, onClick = onClick, style = style.textStyle, color = style.foreground, hoverColor = style.foregroundHovered)
