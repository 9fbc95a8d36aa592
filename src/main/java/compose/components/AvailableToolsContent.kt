/*
 * Serves as the content lambda of a collapsible column: each invocation emits one AvailableTool
 * row per model, in list order, all sharing the current toggling flag and the install callback.
 */
package compose.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteEntryModel
import compose.components.layout.CollapsibleColumnScope

/**
 * Renders the list of tools that are available to install.
 */
internal class AvailableToolsContent(
    private val availableTools: List<ApplicationManagerModelRemoteEntryModel>,
    private val onToolInstalling: () -> Unit,
    private val togglingState: MutableState<Boolean>
) : @Composable ((CollapsibleColumnScope) -> Unit) {

    @Composable
    override operator fun invoke(scope: CollapsibleColumnScope) {
        // withIndex makes the third argument false for the first row only and true for every later
        // row; an empty list emits no rows.
        for ((index, model) in availableTools.withIndex()) {
            AvailableTool(
                model,
                togglingState.value,
                index > 0,
                onToolInstalling
            )
        }
    }
}
