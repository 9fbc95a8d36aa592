package compose.components.decorations

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.width
import androidx.compose.material.LocalTextStyle
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import jewel.unit

/*
** Aligns the content in the enclosing row by its baseline.
*/
@Composable
fun RowScope.AlignableByBaseline(
    textStyle: TextStyle = LocalTextStyle.current,
    content: @Composable () -> Unit,
) {
    Row(
        modifier = Modifier.alignByBaseline(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        content()
        // Zero-width text that gives the row a baseline in the given style
        Text(
            text = " ",
            modifier = Modifier.width(0.unit),
            style = textStyle
        )
    }
}
