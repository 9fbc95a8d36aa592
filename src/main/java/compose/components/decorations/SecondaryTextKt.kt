/*
 * Shows text tinted with the secondary color from the SECONDARY_TEXT_COLOR composition local. All
 * other parameters go straight to Material Text.
 */
package compose.components.decorations

import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit
import unnamed.SECONDARY_TEXT_COLOR

@Composable
fun SecondaryText(
    text: String,
    modifier: Modifier = Modifier,
    style: TextStyle = MaterialTheme.typography.body2,
    textAlign: TextAlign? = null,
    lineHeight: TextUnit = style.lineHeight,
    overflow: TextOverflow = TextOverflow.Clip,
    maxLines: Int = Int.MAX_VALUE,
) {
    Text(
        text = text,
        modifier = modifier,
        color = SECONDARY_TEXT_COLOR.current,
        textAlign = textAlign,
        lineHeight = lineHeight,
        overflow = overflow,
        maxLines = maxLines,
        style = style,
    )
}
