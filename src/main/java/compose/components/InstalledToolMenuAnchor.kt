/*
 * Draws MoreIcon for the given tool key, then FirstIDEInstalledCallout only when onboarding is not
 * suppressed.
 */
package compose.components

import androidx.compose.runtime.Composable

internal class InstalledToolMenuAnchor(
    private val suppressOnboarding: Boolean
) {
    @Composable
    operator fun invoke(toolKey: String) {
        MoreIcon(toolKey)
        if (suppressOnboarding) return
        FirstIDEInstalledCallout()
    }
}
