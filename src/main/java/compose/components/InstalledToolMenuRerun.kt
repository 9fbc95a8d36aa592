/*
 * Holds an entry, its availability flag, the onboarding switch and an uninstall callback, so each
 * invocation composes InstalledToolMenu with exactly those captured values.
 */
package compose.components

import androidx.compose.runtime.Composable
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel

internal class InstalledToolMenuRerun(
    private val entry: ApplicationManagerModelLocalEntryModel,
    private val available: Boolean,
    private val suppressOnboarding: Boolean,
    private val onUninstalling: (ToolUninstallInfo) -> Unit
) {
    @Composable
    operator fun invoke() {
        InstalledToolMenu(entry, available, suppressOnboarding, onUninstalling)
    }
}
