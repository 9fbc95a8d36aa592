/*
 * Stores a newly selected proxy type in the shared settings flow, as a (ProxyType) -> Unit radio
 * selection callback.
 */
package compose.views.settings.components

import com.jetbrains.toolbox.SettingsManager
import com.jetbrains.toolbox.datamodel.ProxyType

import kotlinx.coroutines.flow.update

internal class ProxyTypeListener(
  private val settingsManager: SettingsManager,
) : (ProxyType) -> Unit {
  override fun invoke(proxyType: ProxyType) {
    settingsManager.settings.update {
      // Only the type changes, and the enabled flag keeps its stored value.
      it.copy(proxy = it.proxy.copy(type = proxyType))
    }
  }
}
