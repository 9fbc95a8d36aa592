package com.jetbrains.toolbox.accounts

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow

/** Signs in to the vendor account through the browser and keeps the signed-in accounts. */
interface JetBrainsAccountProvider : CoroutineScope {
    val accounts: StateFlow<List<JetBrainsAccount>>
    val activeAccount: StateFlow<JetBrainsAccount?>

    /** Not null while a sign-in is running. */
    val authState: StateFlow<Any?>
    val authEvent: Flow<AuthEvent>

    /** The address the browser opens to sign in. */
    val loginUrl: String

    /** Starts a sign-in; a [manual] one returns the text the user copies into the browser. */
    fun initiateLogin(manual: Boolean = false): String

    /**
     * Starts a browser sign-in, not a manual one.
     */
    fun login() {
        initiateLogin()
    }

    fun cancelLogin()

    /**
     * Blocks until the token is checked; true when it was accepted.
     */
    fun loginWithToken(token: String): Boolean

    suspend fun tryHandleIDEToken(token: String): Boolean

    suspend fun logout(accountId: String)

    /**
     * Does nothing for an unknown id.
     */
    suspend fun switchAccount(accountId: String)

    /** Runs [block] in this provider's scope while its session is kept. */
    fun launchWithSession(block: suspend CoroutineScope.() -> Unit)
}
