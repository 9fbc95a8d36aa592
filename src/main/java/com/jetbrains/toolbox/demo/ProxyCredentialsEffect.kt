package com.jetbrains.toolbox.demo

import androidx.compose.runtime.DisposableEffectScope
import com.jetbrains.toolbox.Subscription

// Subscribes to proxy credential requests while the effect is active
class ProxyCredentialsEffect(private val window: ToolboxWindow) : (DisposableEffectScope) -> Subscription<String> {

    override fun invoke(scope: DisposableEffectScope): Subscription<String> {
        return window.settingsManager.onProxyCredentialsRequired.invoke(ProxyCredentialsCollector(window))
    }
}
