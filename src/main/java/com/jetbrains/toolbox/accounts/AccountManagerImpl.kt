/*
 * Builds a default instance of each of the three providers unless the caller passes its own, and
 * acts as a coroutine scope itself.
 */
package com.jetbrains.toolbox.accounts

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/** The account providers, each signing in against its own server. */
class AccountManagerImpl(
    override val jbaProvider: JetBrainsAccountProvider = JetBrainsAccountProviderImpl(),
    override val enterpriseProvider: ToolboxEnterpriseAccountProvider = ToolboxEnterpriseAccountProviderImpl(),
    override val spaceProvider: SpaceAccountProvider = SpaceAccountProviderImpl(),
) : AccountManager {
    /**
     * With SupervisorJob, one failing child coroutine does not cancel the scope or its other
     * children.
     */
    override val coroutineContext = SupervisorJob() + Dispatchers.Default
}
