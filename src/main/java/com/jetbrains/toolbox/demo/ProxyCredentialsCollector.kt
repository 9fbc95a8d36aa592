package com.jetbrains.toolbox.demo

import kotlinx.coroutines.launch

// Handles each request in its own coroutine on the window's scope
class ProxyCredentialsCollector(private val window: ToolboxWindow) : suspend (String) -> Unit {

    override suspend fun invoke(proxyAddress: String) {
        window.launch(block = ProxyCredentialsSnackbarBlock(window, proxyAddress))
    }
}
