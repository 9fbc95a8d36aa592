/*
 * Shows a small circular progress spinner with an optional label beside it. The text overload
 * passes its label to the slot overload, which lays out both in a row.
 */
package compose.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.LocalTextStyle
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import jewel.unit

/**
 * An empty string becomes a null slot, so only the spinner is drawn, with no trailing gap.
 */
@Composable
fun Loader(text: String, color: Color = MaterialTheme.colors.primary, textStyle: TextStyle = MaterialTheme.typography.body2) =
        Loader(color, textStyle, if (text.isEmpty()) null else { { Text(text) } })

@Composable
fun Loader(color: Color = MaterialTheme.colors.primary, textStyle: TextStyle = MaterialTheme.typography.body2, content: (@Composable () -> Unit)? = null) {
    Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
        // The spinner's diameter follows the label's font size: a 14sp style gives a 16dp spinner.
        CircularProgressIndicator(modifier = Modifier.size((textStyle.fontSize.value + 2f).dp),
            color = color, strokeWidth = 0.2.unit)
        if (content != null) {
            Spacer(Modifier.width(0.5.unit))
            // Any `Text` inside the slot picks up this style without being given it directly.
            CompositionLocalProvider(LocalTextStyle provides textStyle) {
                content()
            }
        }
    }
}
