/*
 * Keeps at most one enterprise account and publishes it in activeAccount, with server, token and
 * the properties file changing together. At start it loads the file and checks the stored token in
 * the background. initiateLogin probes the server, opens the browser and waits for the loopback
 * token. signIn then checks that token and only after that stores and publishes the account.
 * authenticate reuses the session when the server matches and still takes the token; logout
 * revokes it, clears the fields and deletes the file.
 */
package com.jetbrains.toolbox.accounts

import com.jetbrains.tbe.config.machine.TbeMachineConfig
import com.jetbrains.toolbox.OSIntegrationManager
import com.jetbrains.toolbox.SettingsManagerImpl
import com.jetbrains.toolbox.enterprise.EnterpriseConfigManager
import com.jetbrains.toolbox.enterprise.ToolboxEnterpriseMachineConfigSuggestion
import compose.views.AcceptEnterpriseConfig
import java.io.IOException
import java.net.URI
import java.nio.file.Files
import java.nio.file.Path
import java.util.Properties
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.tinylog.kotlin.Logger

/**
 * The account on the enterprise server the configuration names (tbeServerUrl). Signing in opens the server's page in
 * the browser, which sends the token back to a listener of this program on 127.0.0.1. The account, its server and its
 * token are kept in tbe-account.properties in the program's config folder.
 */
class ToolboxEnterpriseAccountProviderImpl(
    private val osIntegration: OSIntegrationManager? = null,
    configDir: Path = SettingsManagerImpl.defaultConfigDir(),
) : ToolboxEnterpriseAccountProvider {
    /**
     * SupervisorJob keeps one failed child from cancelling the scope; the startup session check is
     * the only work launched here.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private val file = configDir.resolve("tbe-account.properties")

    override val activeAccount = MutableStateFlow<ToolboxEnterpriseAccount?>(null)
    override val authState = MutableStateFlow<Any?>(null)

    /**
     * Both stay empty until loaded from the file or set by signIn; server is kept without a
     * trailing slash.
     */
    private var server = ""
    private var token = ""

    /**
     * The token wait of the sign-in now running; a newer initiateLogin cancels it, and only the
     * call that owns it clears it.
     */
    @Volatile
    private var pending: CompletableDeferred<String>? = null

    init {
        if (Files.exists(file)) {
            val properties = Properties().apply { Files.newBufferedReader(file).use { load(it) } }
            server = properties.getProperty("server", "")
            token = properties.getProperty("token", "")
            // Starts as not expired; checkSession corrects the flag once the server answers.
            activeAccount.value = ToolboxEnterpriseAccount(
                properties.getProperty("id"), properties.getProperty("fullName", ""), properties.getProperty("email"), false,
            )
            // Launched so that construction doesn't wait on the network.
            scope.launch { checkSession() }
        }
    }

    override suspend fun initiateLogin(config: TbeMachineConfig) {
        // The older call's await throws CancellationException, which isn't an IOException, so it
        // leaves that call; its finally sees it no longer owns pending and leaves authState alone.
        pending?.cancel()
        val received = CompletableDeferred<String>().also { pending = it }
        // Trimming lets paths join with one slash and gives the form that authenticate compares
        // with server.
        val url = config.tbeServerUrl.trimEnd('/')
        val attempt = LoopbackRedirect(url) { _, token -> received.complete(token) }
        authState.value = attempt.loginUrl
        try {
            // the server must answer before the browser is sent to it
            withContext(Dispatchers.IO) { URI("$url/config").toURL().readText() }
            osIntegration?.openUrl(attempt.loginUrl)
            // A rejected token raises IOException in signIn, which is logged below and leaves the
            // previous account in place.
            signIn(url, received.await())
        } catch (e: IOException) {
            // Only I/O failures end quietly here; any other exception, cancellation included,
            // leaves the method.
            Logger.warn(e) { "enterprise sign-in" }
        } finally {
            attempt.stop()
            // A newer sign-in may own pending by now; resetting then would clear its state.
            if (pending === received) {
                pending = null
                authState.value = null
            }
        }
    }

    /** Keeps the session when the server still takes the token, else signs in again. */
    override suspend fun authenticate(config: TbeMachineConfig) {
        // checkSession gives false both for a rejected token and for an unreachable server, so
        // either leads to a new sign-in.
        if (server == config.tbeServerUrl.trimEnd('/') && checkSession()) return
        initiateLogin(config)
    }

    override suspend fun logout(accountId: String) {
        // Calls for any other account id do nothing.
        if (activeAccount.value?.id != accountId) return
        withContext(Dispatchers.IO) {
            runCatching { accountCall("$server/api/logout", token, "POST") }.onFailure { Logger.warn(it) { "enterprise logout" } }
        }
        // Local state is cleared even when the server could not revoke the token.
        activeAccount.value = null
        server = ""
        token = ""
        Files.deleteIfExists(file)
    }

    override suspend fun launchConfig(
        configManager: EnterpriseConfigManager,
        activeAccount: ToolboxEnterpriseAccount?,
        suggestion: ToolboxEnterpriseMachineConfigSuggestion,
    ) = AcceptEnterpriseConfig(activeAccount, this, configManager, suggestion).acceptAndLogin()

    private suspend fun signIn(server: String, token: String) {
        // A null answer from /api/me counts as a rejection; the fields change only after the token
        // passes.
        val user = withContext(Dispatchers.IO) { accountCall("$server/api/me", token) } ?: throw IOException("$server rejected the token")
        this.server = server
        this.token = token
        val account = ToolboxEnterpriseAccount(user.getProperty("id"), user.getProperty("name", ""), user.getProperty("email"), false)
        val properties = Properties()
        properties["server"] = server
        properties["token"] = token
        properties["id"] = account.id
        properties["fullName"] = account.fullName
        // Properties refuses null values, so a missing email is left out of the file.
        account.email?.let { properties["email"] = it }
        Files.createDirectories(file.parent)
        Files.newBufferedWriter(file).use { properties.store(it, null) }
        // Published last, so observers see the account only once it is on disk.
        activeAccount.value = account
    }

    /** True when the server still takes the token; the account is marked expired when it doesn't. */
    private suspend fun checkSession(): Boolean {
        val valid = withContext(Dispatchers.IO) {
            runCatching { accountCall("$server/api/me", token) != null }.onFailure { Logger.warn(it) { "enterprise session" } }.getOrNull()
        } ?: return false
        // With no account, copy keeps it null.
        activeAccount.value = activeAccount.value?.copy(expired = !valid)
        return valid
    }
}
