/*
 * Proxy modes that SelfSettings.Proxy.type chooses from.
 */
package com.jetbrains.toolbox.datamodel

enum class ProxyType { DISABLED, SYSTEM, AUTOMATIC, HTTP, SOCKS }
