/*
 * Builds a click-to-open menu around one shared expanded flag: the anchor sets it, Material's
 * DropdownMenu shows while it is true, and dismissing the menu or picking an item goes through
 * handlers that clear it. A caller may pass its own expanded state to open or close the menu from
 * outside; by default the flag is remembered at the call site. Each item pairs a value with
 * composable content.
 */
package jewel

import androidx.compose.foundation.Indication
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Divider
import androidx.compose.material.DropdownMenu
import androidx.compose.material.DropdownMenuItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.input.pointer.pointerMoveFilter
import androidx.compose.material.Text
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.graphics.Color
import androidx.compose.foundation.background
import unnamed.MENU_HOVER_BACKGROUND

class DropdownItem<out T>(val value: T, val enabled: Boolean = true, customContent: @Composable RowScope.() -> Unit) {
    val content: @Composable RowScope.() -> Unit = customContent

    // An item that shows its label as text.
    constructor(label: String, value: T, enabled: Boolean = true) : this(value, enabled, { Text(label) })

    /**
     * Delimiter is built as a DropdownItem<Any?> with a null value and enabled false, then cast.
     * Because DropdownItem is covariant in T, it fits into any List<DropdownItem<T>>, and Dropdown
     * recognises it by identity rather than by value.
     */
    companion object {
        // A separator line between items; never clicked.
        @Suppress("UNCHECKED_CAST")
        val Delimiter: DropdownItem<Nothing> = DropdownItem<Any?>(null, false) {} as DropdownItem<Nothing>
    }
}

/**
 * Clears expanded before calling onClose, so the callback already sees the menu as closed.
 */
internal fun handleClose(expanded: MutableState<Boolean>, onClose: () -> Unit) {
    expanded.value = false
    onClose()
}

internal object DropdownHoverScope {
    fun setHovered(state: MutableState<Boolean>, value: Boolean) {
        state.value = value
    }
}

// Shows [content] as the anchor; a click opens the menu of [items], a pick reports the item's value.
@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun <T> Dropdown(
    items: List<DropdownItem<T>>,
    onItemClick: (T) -> Unit,
    onClose: () -> Unit = {},
    onOpen: () -> Unit = {},
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    indication: Indication? = null,
    expanded: MutableState<Boolean> = remember { mutableStateOf(false) },
    dropdownMenuModifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    Box(modifier) {
        // The click uses a null interaction source and the given indication, which is none by
        // default. When enabled is false no click opens the menu and the cursor stays the default
        // one instead of a hand.
        Box(
            Modifier.clickable(null, indication, enabled) {
                expanded.value = true
                // expanded is set before onOpen runs, so the menu is already open when the
                // callback sees the state.
                onOpen()
            }.pointerHoverIcon(if (enabled) PointerIcon.Hand else PointerIcon.Default)
        ) { content() }
        DropdownMenu(expanded.value, DropdownClose1(expanded, onClose), dropdownMenuModifier) {
            // Casting onItemClick to take Any? lets one click path serve every item, including the
            // Nothing-typed Delimiter.
            @Suppress("UNCHECKED_CAST")
            val onClick = onItemClick as (Any?) -> Unit
            for (item in items) {
                // Matched by identity (===), so only the shared Delimiter object becomes a
                // divider; a different item with the same fields stays a normal row.
                if (item === DropdownItem.Delimiter) {
                    Divider()
                    continue
                }
                // Each row's hover flag is remembered by its position in the loop; pointer enter
                // and exit set it, and it switches the background between MENU_HOVER_BACKGROUND
                // and transparent.
                val hovered = remember { mutableStateOf(false) }
                DropdownMenuItem(
                    DropdownItemClick(expanded, onClick, item),
                    Modifier.background(if (hovered.value) MENU_HOVER_BACKGROUND.current else Color.Transparent)
                        .pointerMoveFilter(onEnter = DropdownHoverOn(hovered), onExit = DropdownHoverOff(hovered)),
                    item.enabled,
                ) { DropdownItemContent(item, this, 0)() }
            }
        }
    }
}
