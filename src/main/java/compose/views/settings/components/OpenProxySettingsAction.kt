/*
 * A no-argument callback that asks the OS integration manager to open the system proxy settings.
 */
package compose.views.settings.components

import com.jetbrains.toolbox.OSIntegrationManager

internal class OpenProxySettingsAction(
  private val osIntegration: OSIntegrationManager,
) : () -> Unit {
  override fun invoke() {
    osIntegration.openSystemProxySettings()
  }
}
