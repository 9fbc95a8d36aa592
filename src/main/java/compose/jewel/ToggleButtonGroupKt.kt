/*
 * Emits one button per item into the caller's layout, forming a segmented toggle in which the item
 * whose value equals selected is drawn as primary. The first button keeps only its start corners
 * rounded, the last only its end corners, and middle ones are square. Each button shifts left by
 * the outline border width times its index, so neighbouring borders overlap. Clicking passes the
 * item's value to onChange, and the caller holds the selection.
 */
package compose.jewel

import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.shape.CornerBasedShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.shape.ZeroCornerSize
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import jewel.Button

@Composable
fun <T> ToggleButtonGroup(
    selected: T,
    values: List<ToggleButtonItem<T>>,
    onChange: (T) -> Unit
) {
    values.forEachIndexed { index, tab ->
        val shape: CornerBasedShape = when (index) {
            // With a single item, index 0 also equals size minus one, but this branch matches
            // first, leaving only the start corners rounded.
            0 -> MaterialTheme.shapes.small.copy(topEnd = ZeroCornerSize, bottomEnd = ZeroCornerSize)
            values.size - 1 -> MaterialTheme.shapes.small.copy(topStart = ZeroCornerSize, bottomStart = ZeroCornerSize)
            else -> RoundedCornerShape(0.dp)
        }
        Button(
            textContent = tab.text,
            onClick = { onChange(tab.value) },
            modifier = Modifier
                .offset(-ButtonDefaults.OutlinedBorderSize * index, 0.dp)
                .zIndex(if (selected == tab.value) 1f else 0f),
            primary = selected == tab.value,
            shape = shape
        )
    }
}

/**
 * Value is compared with == against selected, so duplicate values would all show as selected.
 */
data class ToggleButtonItem<T>(val value: T, val text: String)
