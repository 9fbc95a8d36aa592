/*
 * Renders each installed tool as an entry in the collapsible column, marking the one whose index
 * equals selectedIndex and routing its uninstall clicks into the shared uninstallingToolState.
 * After the entries it adds a group spacer when any of the three later groups is visible.
 */
package compose.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import compose.components.layout.CollapsibleColumnScope

@Composable
internal fun CollapsibleColumnScope.InstalledToolsContent(
    installedTools: List<ToolItem>,
    manuallyInstalledGroupVisible: Boolean,
    autoInstalledGroupVisible: Boolean,
    availableGroupVisible: Boolean,
    uninstallingToolState: MutableState<ToolUninstallInfo?>,
    selectedIndex: MutableState<Int>
) {
    installedTools.forEachIndexed { index, item ->
        val selected = selectedIndex.value == index
        // Keyed on the state object, so the same callback instance is kept across recompositions
        // while uninstallingToolState stays the same.
        val onUninstallClick = remember(uninstallingToolState) {
            { info: ToolUninstallInfo ->
                uninstallingToolState.value = info
            }
        }
        item.content(selected, onUninstallClick)
    }
    if (manuallyInstalledGroupVisible || autoInstalledGroupVisible || availableGroupVisible) {
        ToolsGroupSpacer()
    }
}
