/*
 * Stores the enabled flag for a proxy type, given as a (Boolean) -> Unit callback that edits the
 * shared settings flow.
 */
package compose.views.settings.components

import com.jetbrains.toolbox.SettingsManager
import com.jetbrains.toolbox.datamodel.ProxyType

import kotlinx.coroutines.flow.update

internal class ProxyEnabledListener(
  private val settingsManager: SettingsManager,
  private val proxyType: ProxyType,
) : (Boolean) -> Unit {

  override fun invoke(newValue: Boolean) {
    // update retries the lambda if another writer changes settings at the same time, so the lambda
    // must stay free of side effects.
    settingsManager.settings.update {
      // The type is written together with the flag, so turning it on also sets the stored type to
      // this listener's proxy type.
      it.copy(proxy = it.proxy.copy(type = proxyType, enabled = newValue))
    }
  }
}
