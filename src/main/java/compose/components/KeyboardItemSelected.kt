/*
 * Renders a list item as selected only when its index equals the shared current index, and reading
 * that state recomposes the item when the index changes.
 */
package compose.components

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

class KeyboardItemSelected(
    private val item: ListItem,
    private val index: Int,
    private val currentIndex: MutableState<Int>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) = item.content(index == currentIndex.value)
}
