package com.jetbrains.toolbox.accounts

import com.jetbrains.toolbox.InvalidUrlException
import com.jetbrains.toolbox.OSIntegrationManager
import java.io.IOException
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.withContext

/**
 * Signs in to an organisation of the team-collaboration service: its sign-in page opens in the browser, which sends
 * the token back to a listener of this program on 127.0.0.1. [authState] holds the organisation's address while a
 * sign-in runs; cancelling it makes the waiting [signIn] throw a [CancellationException].
 */
class SpaceAccountProviderImpl(private val osIntegration: OSIntegrationManager? = null) : SpaceAccountProvider {
    override val authState = MutableStateFlow<Any?>(null)

    /**
     * Read and replaced by signIn and cancelLogin, which may run on different threads.
     */
    @Volatile
    private var token: CompletableDeferred<String>? = null

    @Volatile
    private var redirect: LoopbackRedirect? = null

    /** What a sign-in gives: the token and the organisation's name and logo (a data URL). */
    data class SignedIn(val token: String, val organisation: String, val logoUrl: String?)

    /** Signs in to the organisation at [organisationUrl]; an address that is no organisation raises [InvalidUrlException]. */
    suspend fun signIn(organisationUrl: String): SignedIn {
        /**
         * Ends a sign-in that is still running, so only one listener and one pending token exist.
         */
        cancelLogin()
        val token = CompletableDeferred<String>().also { token = it }
        authState.value = organisationUrl
        try {
            val organisation = withContext(Dispatchers.IO) {
                try {
                    accountCall("$organisationUrl/api/organisation", null)
                } catch (e: IOException) {
                    // A network failure is reported as a bad organisation address.
                    throw InvalidUrlException(InvalidUrlException.Error(e.message ?: organisationUrl))
                }
            } ?: throw InvalidUrlException(InvalidUrlException.Error(organisationUrl))
            // cancelLogin may have run while the organisation was fetched; await then rethrows its
            // CancellationException before any listener opens.
            if (token.isCompleted) token.await()
            val listener = LoopbackRedirect(organisationUrl) { _, it -> token.complete(it) }.also { redirect = it }
            osIntegration?.openUrl(listener.loginUrl)
            val value = token.await()
            // the token is checked against the organisation
            withContext(Dispatchers.IO) { accountCall("$organisationUrl/api/me", value) } ?: throw InvalidUrlException(InvalidUrlException.Error(organisationUrl))
            return SignedIn(value, organisation.getProperty("name", organisationUrl), organisation.getProperty("logo"))
        } finally {
            // Only the sign-in that still owns its token clears the shared state; a newer signIn
            // keeps its own listener.
            if (this.token === token) {
                redirect?.stop()
                redirect = null
                this.token = null
                authState.value = null
            }
        }
    }

    /** Revokes [token] at the organisation; an unreachable one is left as it is. */
    suspend fun logout(organisationUrl: String, token: String) = withContext(Dispatchers.IO) {
        // Failures come back in the returned Result instead of being thrown.
        runCatching { accountCall("$organisationUrl/api/logout", token, "POST") }
    }

    override fun cancelLogin() {
        redirect?.stop()
        redirect = null
        // Wakes a waiting signIn with a CancellationException.
        token?.completeExceptionally(CancellationException())
        token = null
        authState.value = null
    }
}
