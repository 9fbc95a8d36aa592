/*
 * Writes an edited port, given as text, into the proxy settings through an atomic flow update.
 */
package compose.views.settings.components

import com.jetbrains.toolbox.SettingsManager
import kotlinx.coroutines.flow.update

internal class ProxyPortUpdater(private val settingsManager: SettingsManager) : (String) -> Unit {
    override fun invoke(newPort: String) {
        // Text that does not parse as an Int, such as "80a", stores port 0 instead of keeping the
        // previous port.
        settingsManager.settings.update { it.copy(proxy = it.proxy.copy(port = newPort.toIntOrNull() ?: 0)) }
    }
}
