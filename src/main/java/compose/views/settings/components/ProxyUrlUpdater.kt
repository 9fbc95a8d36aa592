/*
 * Stores the edited proxy configuration URL. MutableStateFlow.update reruns the copy if settings
 * change at the same time.
 */
package compose.views.settings.components

import com.jetbrains.toolbox.SettingsManager
import kotlinx.coroutines.flow.update

internal class ProxyUrlUpdater(private val settingsManager: SettingsManager) : (String) -> Unit {
    override fun invoke(newUrl: String) {
        settingsManager.settings.update { it.copy(proxy = it.proxy.copy(configurationUrl = newUrl)) }
    }
}
