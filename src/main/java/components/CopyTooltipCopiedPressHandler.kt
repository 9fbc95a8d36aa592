package components

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

// Switches the tooltip to the "copied" text when the pointer goes down.
internal class CopyTooltipCopiedPressHandler(
    private val copiedTooltipText: String,
    private val tooltipText: MutableState<String>,
) : (Offset) -> Unit {

    override fun invoke(offset: Offset) {
        tooltipText.value = copiedTooltipText
    }
}
