/*
 * Hides the tooltip by setting the shared visibility flag to false.
 */
package components

import androidx.compose.runtime.MutableState

internal class CopyTooltipHideAction(
    private val isVisible: MutableState<Boolean>,
) : () -> Unit {

    override fun invoke() {
        isVisible.value = false
    }
}
