/*
 * Gives the effective available-tools visibility: a non-null enforced override wins, otherwise the
 * stored flag applies; override false with stored true yields false.
 */
package compose.components

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.jetbrains.toolbox.Storage

internal class ResolvedAvailableToolsVisibility(
    private val enforcedAvailableToolsVisibility: MutableState<Boolean?>,
    private val storage: State<Storage>,
) : () -> Boolean {
    override fun invoke(): Boolean {
        return enforcedAvailableToolsVisibility.value ?: storage.value.displayAvailableTools
    }
}
