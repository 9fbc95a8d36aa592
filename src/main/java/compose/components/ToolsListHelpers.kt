package compose.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.datamodel.ApplicationIdAndChannel

import jewel.unit

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

// Helpers of ToolsList and its pieces.

/** Space between two groups of the tools list. */
@Composable
internal fun ToolsGroupSpacer() {
    Spacer(Modifier.height(2.unit))
}

/** Title of a tools group: its label, the number of tools while collapsed, and a dot for unseen tools. */
@Composable
internal fun ColumnHeader(
    count: Int,
    collapsed: Boolean,
    drawUnseenIndicator: Boolean = false,
    content: @Composable () -> Unit,
) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        content()
        // The count appears only while the group is collapsed. Both extras get the same half-unit
        // gap after the label, and the count comes before the dot.
        if (collapsed) {
            Spacer(Modifier.width(0.5.unit))
            Text(count.toString())
        }
        if (drawUnseenIndicator) {
            Spacer(Modifier.width(0.5.unit))
            Spacer(Modifier.size(0.75.unit).background(MaterialTheme.colors.primary, CircleShape))
        }
    }
}

/** Moves the keyboard selection of [installedTools] by [proposedSelection] items, within the list. */
internal fun moveSelectionTo(
    scope: CoroutineScope,
    selectionMutex: Mutex,
    selectedIndex: MutableState<Int>,
    selectedKey: MutableState<ApplicationIdAndChannel?>,
    installedTools: MutableList<ToolItem>,
    proposedSelection: Int,
) {
    // The mutex serialises this with moveToolItemTo, so selectedIndex and selectedKey always
    // change together and always name the same item.
    scope.launch {
        selectionMutex.withLock {
            // Without this check, coerceIn(0, -1) would throw on an empty list; here the selection
            // is simply left as it was.
            if (installedTools.isEmpty()) return@withLock
            // The index clamps at the ends instead of wrapping. With 4 items, index 3 plus 1 stays
            // 3, and index 1 minus 5 becomes 0.
            val index = (selectedIndex.value + proposedSelection).coerceIn(0, installedTools.size - 1)
            selectedIndex.value = index
            selectedKey.value = installedTools[index].key
        }
    }
}

/** Moves the selected tool [moveBy] places and stores the new order; the order can't be changed while filtered. */
internal fun moveToolItemTo(
    isFiltered: Boolean,
    coroutineScope: CoroutineScope,
    selectionMutex: Mutex,
    selectedIndex: MutableState<Int>,
    applicationManager: ApplicationManager,
    selectedKey: MutableState<ApplicationIdAndChannel?>,
    installedTools: MutableList<ToolItem>,
    moveBy: Int,
) {
    // Filtering is checked before launching, so no coroutine starts while filtered.
    if (isFiltered) return
    coroutineScope.launch {
        selectionMutex.withLock {
            val from = selectedIndex.value
            val to = from + moveBy
            // Moving the first item up or the last item down does nothing, and the list is left
            // unchanged.
            if (from !in installedTools.indices || to !in installedTools.indices) return@withLock
            // Because the item is removed first, to indexes the shortened list. For [A,B,C] with
            // from 0 and moveBy 1 the result is [B,A,C].
            installedTools.add(to, installedTools.removeAt(from))
            selectedIndex.value = to
            selectedKey.value = installedTools[to].key
            // The full key order is stored on every move, still inside the lock.
            applicationManager.moveToolItem(installedTools.map { it.key })
        }
    }
}
