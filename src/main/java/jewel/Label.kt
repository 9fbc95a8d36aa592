package jewel

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import unnamed.SECONDARY_TEXT_COLOR

@Composable
fun Label(text: String, modifier: Modifier = Modifier) {
    Text(text, modifier, style = MaterialTheme.typography.body2)
}

object PositionedLabels {
    // A secondary label that takes the rest of the row and sits at its end.
    @Composable
    fun right(text: String) {
        // fillMaxWidth is needed for TextAlign.End to take effect; without it the text is only as
        // wide as itself.
        Text(text, Modifier.fillMaxWidth(), SECONDARY_TEXT_COLOR.current, textAlign = TextAlign.End, style = MaterialTheme.typography.body2)
    }
}
