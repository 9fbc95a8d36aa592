package com.jetbrains.toolbox.accounts

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/** The account providers; their sign-ins come with the account backend. */
class AccountManagerImpl(
    override val jbaProvider: JetBrainsAccountProvider = JetBrainsAccountProviderImpl(),
    override val enterpriseProvider: ToolboxEnterpriseAccountProvider = ToolboxEnterpriseAccountProviderImpl(),
    override val spaceProvider: SpaceAccountProvider = SpaceAccountProviderImpl(),
) : AccountManager {
    override val coroutineContext = SupervisorJob() + Dispatchers.Default
}
