/*
 * Composable function object that draws one dropdown item inside an existing row.
 */
package jewel

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

internal class DropdownItemContent(
    private val item: DropdownItem<*>,
    private val thisRow: RowScope,
    private val dirty: Int
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        val flag = controlFlowFlag()
        // Invokes the item's content lambda with the captured RowScope as its receiver.
        item.content.invoke(thisRow)
        if (flag != 0) {
            return
        }
    }
}
