/*
 * Renders a list item's content as unselected and ignores the lazy item scope passed in.
 */
package compose.components

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

class KeyboardItemContent(
    private val item: ListItem
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) = item.content(false)
}
