/*
 * Draws the placeholder as a Material Text in the given style. The colour is read from a State
 * during composition, so a change to that state recomposes the text.
 */
package jewel

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle

@Composable
fun PlaceholderText(
    placeholder: String,
    placeholderColor: State<Color>,
    textStyle: TextStyle,
    scope: AnimatedVisibilityScope,
) {
    Text(
        text = placeholder,
        color = placeholderColor.value,
        style = textStyle
    )
}
