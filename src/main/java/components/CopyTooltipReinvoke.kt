/*
 * Passes every argument unchanged and in the same order to CopyTooltip, adding nothing of its own;
 * the experimental foundation opt-in is needed because TooltipPlacement belongs to that API.
 */
package components

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.TooltipPlacement
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

// Recomposes CopyTooltip with the arguments it was last called with.
@OptIn(ExperimentalFoundationApi::class)
@Composable
internal fun CopyTooltipReinvoke(
    modifier: Modifier,
    enabled: Boolean,
    delayMillis: Int,
    tooltipPlacement: TooltipPlacement,
    content: @Composable () -> Unit
) {
    CopyTooltip(modifier, enabled, delayMillis, tooltipPlacement, content)
}
