/*
 * Lays out an optional composable lambda inside a row with end padding, start arrangement and top
 * alignment, callable as a composable function that takes an AnimatedVisibilityScope.
 */
package compose.components

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import unnamed.APP_HORIZONTAL_PADDING

// Animated header content: a row hosting the optional custom content.
private class ColumnHeaderAnimatedContent(
    private val customContent: (@Composable () -> Unit)?,
) {

    /**
     * The row is emitted even when customContent is null.
     */
    @Composable
    operator fun invoke(
        scope: AnimatedVisibilityScope,
    ) {
        Row(
            modifier = Modifier
                .padding(end = APP_HORIZONTAL_PADDING),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            // Null content leaves the row empty, with only its end padding.
            customContent?.invoke()
        }
    }
}
