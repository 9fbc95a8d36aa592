/*
 * Wraps the primary-action callback as a no-argument click handler that always passes the MOUSE
 * generator.
 */
package compose.components

import com.jetbrains.toolbox.fus.FusEnums

internal class DialogPrimaryClick(private val onPrimaryAction: (FusEnums.UIGenerator) -> Unit): () -> Unit {
    override fun invoke() {
        onPrimaryAction(FusEnums.UIGenerator.MOUSE)
    }
}
