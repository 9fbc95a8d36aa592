/*
 * Records which tool is being uninstalled by writing the given info into the shared state,
 * replacing any earlier value.
 */
package compose.components

import androidx.compose.runtime.MutableState

internal class UninstallingToolSetter(
    private val uninstallingToolStateDelegate: MutableState<ToolUninstallInfo?>
) : (ToolUninstallInfo) -> Unit {
    override fun invoke(uninstallingTool: ToolUninstallInfo) {
        uninstallingToolStateDelegate.value = uninstallingTool
    }
}
