/*
 * Lays out children in a column or a row with a fixed gap between neighbours.
 */
package compose.components.layout

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp

// A column (or a row) that puts [padding] between its children.
@Composable
fun Zebra(padding: Dp, modifier: Modifier = Modifier, vertical: Boolean = true, content: @Composable () -> Unit) {
    if (vertical) {
        // spacedBy puts padding only between children, not before the first or after the last one.
        Column(modifier, Arrangement.spacedBy(padding), Alignment.Start) { content() }
    } else {
        Row(modifier, Arrangement.spacedBy(padding), Alignment.CenterVertically) { content() }
    }
}
