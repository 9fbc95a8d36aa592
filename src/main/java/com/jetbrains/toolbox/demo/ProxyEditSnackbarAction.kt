/*
 * Shows the proxy snackbar for proxyUrl and acts on its answer: true disables the proxy, false
 * opens proxy settings, and null does nothing.
 */
package com.jetbrains.toolbox.demo

import com.jetbrains.toolbox.SnackbarInfo
import compose.components.form.FormFields
import kotlinx.coroutines.CoroutineScope
import navigation.Screen
import views.XmlUtilExa

class ProxyEditSnackbarAction(private val toolboxWindow: ToolboxWindow, private val proxyUrl: String?) {

    suspend operator fun invoke(scope: CoroutineScope) {
        XmlUtilExa()
        when (toolboxWindow.snackbarManager.showSnackbar(SnackbarInfo.editProxySettings(proxyUrl))) {
            true -> toolboxWindow.settingsManager.settings.apply {
                // Retries until compareAndSet succeeds, rebuilding the copy from the latest value
                // so a concurrent settings change is not overwritten.
                while (true) {
                    val current = value
                    // switches the proxy off
                    if (compareAndSet(current, current.copy(proxy = current.proxy.copy(enabled = false)))) {
                        break
                    }
                }
            }
            false -> toolboxWindow.navigator.navigate(Screen.Settings(null, FormFields.Proxy))
            null -> return
        }
    }
}
