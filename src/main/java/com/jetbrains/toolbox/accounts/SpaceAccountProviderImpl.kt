package com.jetbrains.toolbox.accounts

import kotlinx.coroutines.flow.MutableStateFlow

/** The team-collaboration service's sign-in: none is running for now; it comes with the services backend. */
class SpaceAccountProviderImpl : SpaceAccountProvider {
    override val authState = MutableStateFlow<Any?>(null)

    override fun cancelLogin() {
        authState.value = null
    }
}
