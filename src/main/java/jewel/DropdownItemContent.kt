package jewel

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer

internal class DropdownItemContent(
    private val item: DropdownItem,
    private val thisRow: RowScope,
    private val dirty: Int
) : (Composer?, Int) -> Unit {
    @Composable
    override fun invoke(composer: Composer?, changed: Int) {
        // Read before rendering, so a nonzero flag returns right after drawing the content instead
        // of skipping to the group end.
        val flag = controlFlowFlag()
        // Recompose unless the inputs are unchanged and the composer may skip
        if (((changed and 0xb) xor 2) != 0 || !composer!!.skipping) {
            // Only the low bits of dirty are forwarded as the content's changed mask.
            item.content.invoke(thisRow, composer, 0xe and dirty)
            if (flag != 0) {
                return
            }
        }
        composer!!.skipToGroupEnd()
    }
}
