/*
 * Writes an edited proxy host into the settings flow, replacing only the host and keeping every
 * other field.
 */
package compose.views.settings.components

import com.jetbrains.toolbox.SettingsManager
import kotlinx.coroutines.flow.update

internal class ProxyHostUpdater(private val settingsManager: SettingsManager) : (String) -> Unit {
    override fun invoke(host: String) {
        settingsManager.settings.update { it.copy(proxy = it.proxy.copy(host = host)) }
    }
}
