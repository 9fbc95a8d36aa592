package com.jetbrains.toolbox.accounts

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.launch

/** The vendor account: nobody is signed in for now; signing in comes with the account backend. */
class JetBrainsAccountProviderImpl : JetBrainsAccountProvider {
    override val coroutineContext = SupervisorJob() + Dispatchers.Default

    override val accounts = MutableStateFlow<List<JetBrainsAccount>>(emptyList())
    override val activeAccount = MutableStateFlow<JetBrainsAccount?>(null)
    override val authState = MutableStateFlow<Any?>(null)
    override val authEvent: Flow<AuthEvent> = emptyFlow()
    override val loginUrl: String = ""

    override fun initiateLogin(manual: Boolean): String = loginUrl
    override fun cancelLogin() {
        authState.value = null
    }
    override fun loginWithToken(token: String): Boolean = false
    override suspend fun tryHandleIDEToken(token: String): Boolean = false
    override suspend fun logout(accountId: String) {}
    override suspend fun switchAccount(accountId: String) {}
    override fun launchWithSession(block: suspend CoroutineScope.() -> Unit) {
        launch(block = block)
    }
}
