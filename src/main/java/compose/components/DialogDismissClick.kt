/*
 * Wraps a dismiss callback as a no-argument click handler that always passes the MOUSE generator.
 */
package compose.components

import com.jetbrains.toolbox.fus.FusEnums

internal class DialogDismissClick(private val onDismissAction: (FusEnums.UIGenerator) -> Unit): () -> Unit {
    override fun invoke() {
        onDismissAction(FusEnums.UIGenerator.MOUSE)
    }
}
