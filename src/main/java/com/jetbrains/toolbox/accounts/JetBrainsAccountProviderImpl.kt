package com.jetbrains.toolbox.accounts

import com.jetbrains.toolbox.OSIntegrationManager
import com.jetbrains.toolbox.SettingsManager
import com.jetbrains.toolbox.SettingsManagerImpl
import com.sun.net.httpserver.HttpServer
import java.io.IOException
import java.io.StringReader
import java.net.HttpURLConnection
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URI
import java.net.URLDecoder
import java.net.URLEncoder
import java.nio.file.Files
import java.nio.file.Path
import java.util.Properties
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.tinylog.kotlin.Logger

/**
 * The vendor account. Signing in opens the sign-in service's page in the browser, which sends the token back to a
 * listener of this program on 127.0.0.1; a token can also be pasted by hand. Each token is checked with the service.
 * The accounts and their tokens are kept in accounts.properties in the program's config folder, the active one also
 * in the settings (jba.active).
 */
class JetBrainsAccountProviderImpl(
    private val settingsManager: SettingsManager? = null,
    private val osIntegration: OSIntegrationManager? = null,
    configDir: Path = SettingsManagerImpl.defaultConfigDir(),
    private val signInUrl: String = defaultSignInUrl(),
) : JetBrainsAccountProvider {
    /**
     * SupervisorJob: a failed check does not cancel the other work of this provider.
     */
    override val coroutineContext = SupervisorJob() + Dispatchers.Default

    private val file = configDir.resolve("accounts.properties")
    /**
     * Tokens by account id, kept out of the published accounts.
     */
    private val tokens = ConcurrentHashMap<String, String>()

    override val accounts = MutableStateFlow<List<JetBrainsAccount>>(emptyList())
    override val activeAccount = MutableStateFlow<JetBrainsAccount?>(null)
    override val authState = MutableStateFlow<Any?>(null)
    /**
     * Up to 8 events wait for slow collectors before emit suspends; with no collector they are
     * dropped.
     */
    override val authEvent = MutableSharedFlow<AuthEvent>(extraBufferCapacity = 8)

    /** The page that shows the token to paste, for a browser the loopback redirect can't reach. */
    override val loginUrl: String get() = "$signInUrl/login?manual=true"

    @Volatile
    private var redirect: LoopbackRedirect? = null

    init {
        // Loaded first so the session checks see the saved accounts.
        load()
        launch { accounts.value.forEach { checkSession(it.id) } }
    }

    override fun initiateLogin(manual: Boolean): String {
        // A new attempt stops the previous listener first.
        cancelLogin()
        if (manual) {
            // A manual sign-in opens no listener; authState holds the page.
            authState.value = loginUrl
            return loginUrl
        }
        // A token that arrives after this attempt was replaced or cancelled is ignored.
        val attempt = LoopbackRedirect(signInUrl) { attempt, token ->
            launch { if (redirect === attempt) signIn(token, manual = false) }
        }
        redirect = attempt
        authState.value = attempt.loginUrl
        osIntegration?.openUrl(attempt.loginUrl)
        return attempt.loginUrl
    }

    override fun cancelLogin() {
        redirect?.stop()
        redirect = null
        authState.value = null
    }

    /**
     * Blocks the caller until the service has answered.
     */
    override fun loginWithToken(token: String): Boolean = runBlocking { tryHandleIDEToken(token) }

    override suspend fun tryHandleIDEToken(token: String): Boolean = signIn(token.trim(), manual = true)

    override suspend fun logout(accountId: String) {
        // The token is removed first, so the file written by publish no longer holds it.
        val token = tokens.remove(accountId)
        if (token != null) withContext(Dispatchers.IO) {
            // A failed logout call is only logged; the account is removed here all the same.
            runCatching { accountCall("$signInUrl/api/logout", token, "POST") }.onFailure { Logger.warn(it) { "logout" } }
        }
        val left = accounts.value.filter { it.id != accountId }
        // The active account stays unless it is the one removed; then the first remaining one is
        // active, or none.
        publish(left, activeAccount.value?.id?.takeIf { it != accountId } ?: left.firstOrNull()?.id)
    }

    override suspend fun switchAccount(accountId: String) {
        if (accounts.value.none { it.id == accountId }) return
        publish(accounts.value, accountId)
        checkSession(accountId)
    }

    override fun launchWithSession(block: suspend CoroutineScope.() -> Unit) {
        launch {
            // The check updates expired but does not stop block from running.
            activeAccount.value?.let { checkSession(it.id) }
            block()
        }
    }

    /** Asks the service who [token] belongs to; the user becomes the active account. False when it is rejected. */
    private suspend fun signIn(token: String, manual: Boolean): Boolean {
        // An empty token is never sent.
        if (token.isEmpty()) return false
        val user = withContext(Dispatchers.IO) {
            // A rejected token and a failed call both end in false.
            runCatching { accountCall("$signInUrl/api/me", token) }.onFailure { Logger.warn(it) { "sign-in" } }.getOrNull()
        } ?: return false
        val account = JetBrainsAccount(user.getProperty("id"), user.getProperty("name", ""), user.getProperty("email", ""), false)
        // The listener is stopped only once the token has been accepted.
        cancelLogin()
        // Stored before publish, so the token is written to the file.
        tokens[account.id] = token
        publish(accounts.value.filter { it.id != account.id } + account, account.id)
        authEvent.emit(AuthEvent.LoggedIn(AuthEvent.Config(manual)))
        return true
    }

    /** Marks the account expired when the service no longer takes its token; keeps it as it is when unreachable. */
    private suspend fun checkSession(accountId: String) {
        val token = tokens[accountId] ?: return
        val expired = withContext(Dispatchers.IO) {
            // A rejected token gives true and an accepted one false; a failed call gives null and
            // leaves the account as it was.
            runCatching { accountCall("$signInUrl/api/me", token) == null }.getOrNull()
        } ?: return
        publish(accounts.value.map { if (it.id == accountId) it.copy(expired = expired) else it }, activeAccount.value?.id)
    }

    /**
     * Keeps the settings, the file and the flows in step when several coroutines publish at once.
     */
    @Synchronized
    private fun publish(list: List<JetBrainsAccount>, activeId: String?) {
        val active = list.firstOrNull { it.id == activeId }
        settingsManager?.settings?.update { it.copy(jba = it.jba.copy(active = active?.id)) }
        val properties = Properties()
        // Two accounts give the keys 0.id, 0.email ... and 1.id, 1.email ...
        list.forEachIndexed { index, account ->
            properties["$index.id"] = account.id
            properties["$index.email"] = account.email
            properties["$index.fullName"] = account.fullName
            properties["$index.token"] = tokens[account.id] ?: ""
        }
        active?.let { properties["active"] = it.id }
        Files.createDirectories(file.parent)
        Files.newBufferedWriter(file).use { properties.store(it, null) }
        accounts.value = list
        activeAccount.value = active
    }

    private fun load() {
        if (!Files.exists(file)) return
        val properties = Properties().apply { Files.newBufferedReader(file).use { load(it) } }
        // Reading stops at the first missing index: with 0, 1 and 3 saved, only 0 and 1 load.
        val list = generateSequence(0) { it + 1 }.takeWhile { properties.containsKey("$it.id") }.map { index ->
            val id = properties.getProperty("$index.id")
            tokens[id] = properties.getProperty("$index.token", "")
            JetBrainsAccount(id, properties.getProperty("$index.fullName", ""), properties.getProperty("$index.email", ""), false)
        }.toList()
        accounts.value = list
        // Loaded accounts start not expired until checkSession runs.
        activeAccount.value = list.firstOrNull { it.id == properties.getProperty("active") }
    }

    companion object {
        /** -Dtoolbox.signin.url, by default the stand-in on this machine (stubs/SignInServer.java). */
        fun defaultSignInUrl(): String = System.getProperty("toolbox.signin.url", "http://127.0.0.1:8485").trimEnd('/')
    }
}

/**
 * One sign-in through the browser: a listener on 127.0.0.1 takes the token the sign-in page of [server] sends back
 * to it, hands it to [onToken] and sends the browser on to the server's done page.
 */
internal class LoopbackRedirect(private val server: String, onToken: (LoopbackRedirect, String) -> Unit) {
    /**
     * New for each attempt; a callback with any other state is refused.
     */
    private val state = UUID.randomUUID().toString()
    /**
     * Port 0 lets the system pick a free port, on the loopback address only.
     */
    private val listener = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    val loginUrl: String = "$server/login?redirect_uri=" +
        URLEncoder.encode("http://127.0.0.1:${listener.address.port}/callback", Charsets.UTF_8) + "&state=$state"

    init {
        listener.createContext("/callback") { exchange ->
            val query = (exchange.requestURI.rawQuery ?: "").split('&').filter { '=' in it }
                .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), Charsets.UTF_8) }
            // The token is taken only when state matches; otherwise the answer is 400.
            val token = query["token"]?.takeIf { query["state"] == state }
            // The browser is sent on to the done page either way.
            exchange.responseHeaders.add("Location", "$server/done")
            // -1 means the answer has no body.
            exchange.sendResponseHeaders(if (token != null) 302 else 400, -1)
            exchange.close()
            // Called after the answer is closed, so the browser is not kept waiting on the
            // sign-in.
            if (token != null) onToken(this, token)
        }
        listener.start()
    }

    /**
     * Stops at once, without waiting for exchanges still running.
     */
    fun stop() = listener.stop(0)
}

/**
 * Calls [url] with the bearer [token] (none when null): the answer's properties, or null when the server rejects the
 * token (401/403); another answer's text goes into an IOException.
 */
internal fun accountCall(url: String, token: String?, method: String = "GET"): Properties? {
    // Uses the default ProxySelector, which is SettingsProxy once it is installed.
    val connection = URI(url).toURL().openConnection() as HttpURLConnection
    connection.requestMethod = method
    // 10 s to connect and 10 s for each read.
    connection.connectTimeout = 10_000
    connection.readTimeout = 10_000
    token?.let { connection.setRequestProperty("Authorization", "Bearer $it") }
    return when (val code = connection.responseCode) {
        // A 200 body is read as a properties file.
        200 -> Properties().apply { load(StringReader(connection.inputStream.bufferedReader().readText())) }
        // Callers take null as a rejected token.
        401, 403 -> null
        else -> throw IOException(connection.errorStream?.bufferedReader()?.readText()?.takeIf { it.isNotBlank() } ?: "$url: $code")
    }
}
