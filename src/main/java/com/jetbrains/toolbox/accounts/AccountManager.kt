package com.jetbrains.toolbox.accounts

import kotlinx.coroutines.CoroutineScope

/** Holds the account providers: the vendor account, the enterprise server and the team-collaboration service. */
interface AccountManager : CoroutineScope {
    val jbaProvider: JetBrainsAccountProvider
    val enterpriseProvider: ToolboxEnterpriseAccountProvider
    val spaceProvider: SpaceAccountProvider
}

/**
 * Shorter names for the three providers.
 */
val AccountManager.jba: JetBrainsAccountProvider get() = jbaProvider
val AccountManager.enterprise: ToolboxEnterpriseAccountProvider get() = enterpriseProvider
val AccountManager.space: SpaceAccountProvider get() = spaceProvider

/**
 * Given its own JVM name because the getter of enterprise already compiles to getEnterprise.
 */
@JvmName("enterpriseOf") fun AccountManager.getEnterprise() = enterprise
