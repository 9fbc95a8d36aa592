package com.jetbrains.toolbox

import com.jetbrains.toolbox.datamodel.ProxyType
import java.io.IOException
import java.net.Authenticator
import java.net.InetSocketAddress
import java.net.PasswordAuthentication
import java.net.Proxy
import java.net.ProxySelector
import java.net.SocketAddress
import java.net.URI
import java.net.http.HttpClient
import java.time.Duration
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.launch
import org.tinylog.kotlin.Logger

/**
 * The proxy of the settings as the JVM's default ProxySelector and Authenticator, so that the program's own
 * connections go through it: none (type DISABLED or switched off), SYSTEM (http_proxy/https_proxy/all_proxy and
 * no_proxy of the environment), AUTOMATIC (the first PROXY/SOCKS/DIRECT directive of the script at configurationUrl;
 * the script's functions are not run), HTTP or SOCKS (host and port). The JDK's HTTP client has no SOCKS support:
 * its connections go direct under a SOCKS proxy.
 */
object SettingsProxy : ProxySelector() {
    @Volatile
    private var manager: SettingsManagerImpl? = null
    /**
     * Taken when the object is first used, before install makes this the default, so falling back
     * to it never calls back into this selector.
     */
    private val previous: ProxySelector? = getDefault()
    /**
     * Proxy lists by script address; only scripts that were read are kept, for as long as the
     * program runs.
     */
    private val scripts = ConcurrentHashMap<String, List<Proxy>>()

    fun install(settingsManager: SettingsManagerImpl) {
        manager = settingsManager
        // lets the credentials reach an HTTP proxy that tunnels https too
        System.setProperty("jdk.http.auth.tunneling.disabledSchemes", "")
        setDefault(this)
        Authenticator.setDefault(authenticator)
    }

    /** A client for the program's own connections: through this proxy, following redirects. */
    fun httpClient(): HttpClient = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).followRedirects(HttpClient.Redirect.NORMAL)
        .proxy(this).authenticator(authenticator).build()

    override fun select(uri: URI): List<Proxy> {
        // Before install, or while no settings are loaded, the selector that was the default
        // before decides; with none, connections go direct.
        val proxy = manager?.settings?.value?.proxy ?: return previous?.select(uri) ?: direct
        // switched off, or a manual proxy whose host is not typed in yet
        if (!proxy.enabled || proxy.type in listOf(ProxyType.HTTP, ProxyType.SOCKS) && proxy.host.isBlank()) return direct
        return when (proxy.type) {
            ProxyType.DISABLED -> direct
            ProxyType.SYSTEM -> systemProxy(uri)
            // A cached answer is used first, so the script is fetched only until one read
            // succeeds.
            ProxyType.AUTOMATIC -> scripts[proxy.configurationUrl] ?: scriptProxy(proxy.configurationUrl)?.also { scripts[proxy.configurationUrl] = it } ?: direct
            // The host name is not looked up here; the address stays unresolved until the
            // connection is made.
            ProxyType.HTTP -> listOf(Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved(proxy.host, proxy.port)))
            ProxyType.SOCKS -> listOf(Proxy(Proxy.Type.SOCKS, InetSocketAddress.createUnresolved(proxy.host, proxy.port)))
        }
    }

    override fun connectFailed(uri: URI?, sa: SocketAddress?, ioe: IOException?) {
        Logger.warn { "proxy $sa for $uri: $ioe" }
    }

    private val direct = listOf(Proxy.NO_PROXY)

    private fun systemProxy(uri: URI): List<Proxy> {
        val env = System.getenv()
        // The lower-case name is tried before the upper-case one, and a blank value counts as
        // unset: https_proxy first, then HTTPS_PROXY.
        fun variable(name: String) = (env[name] ?: env[name.uppercase()])?.takeIf { it.isNotBlank() }
        val host = uri.host.orEmpty()
        val excluded = variable("no_proxy").orEmpty().split(',').map { it.trim() }
        // Entries are trimmed and a leading "*" or "." is dropped: "*.example.com" or
        // ".example.com" excludes example.com and a.example.com, "*" excludes every host, and an
        // empty entry excludes nothing.
        if (excluded.any { it == "*" || it.removePrefix("*").removePrefix(".").let { e -> e.isNotEmpty() && (host == e || host.endsWith(".$e")) } }) return direct
        // The variable is named after the scheme, e.g. https_proxy for an https URI; with none
        // set, the earlier default selector decides.
        val value = variable("${uri.scheme}_proxy") ?: variable("all_proxy") ?: return previous?.select(uri) ?: direct
        return listOf(parse(if ("://" in value) value else "http://$value"))
    }

    private fun parse(address: String): Proxy = URI(address).let {
        val socks = it.scheme.startsWith("socks")
        Proxy(if (socks) Proxy.Type.SOCKS else Proxy.Type.HTTP, InetSocketAddress.createUnresolved(it.host, if (it.port > 0) it.port else if (socks) 1080 else 80))
    }

    // the script is read once for each address; one that could not be read is tried again at the next request
    private fun scriptProxy(url: String): List<Proxy>? = try {
        // The script is fetched without a proxy, so the fetch never comes back into select.
        val script = URI(url).toURL().openConnection(Proxy.NO_PROXY).getInputStream().use { String(it.readAllBytes()) }
        // Only the first directive in the whole text counts, whatever branch it sits in: "PROXY
        // p:3128; DIRECT" gives HTTP p:3128. HTTPS is treated as an HTTP proxy.
        val directive = Regex("""\b(PROXY|HTTPS|SOCKS5?|SOCKS4)\s+([\w.\-]+:\d+)|\bDIRECT\b""").find(script)
        when {
            // A script with no directive counts as direct, and that answer is cached too.
            directive == null || directive.value == "DIRECT" -> direct
            directive.groupValues[1].startsWith("SOCKS") -> listOf(parse("socks://" + directive.groupValues[2]))
            else -> listOf(parse("http://" + directive.groupValues[2]))
        }
    } catch (e: Exception) {
        Logger.warn { "proxy script $url: $e" }
        // A null result is not cached, so the next request fetches the script again.
        null
    }

    /** Answers a proxy's request for credentials from the settings; without them, fires onProxyCredentialsRequired. */
    val authenticator: Authenticator = object : Authenticator() {
        override fun getPasswordAuthentication(): PasswordAuthentication? {
            val settingsManager = manager ?: return null
            // Only proxies get answers; a server asking for its own credentials gets null.
            if (requestorType != RequestorType.PROXY && requestingProtocol?.startsWith("SOCKS") != true) return null
            val username = settingsManager.settings.value.proxy.auth.username
            // Both a user name and a password are needed; with either one empty, the user is
            // asked.
            if (username.isNotEmpty() && settingsManager.proxyPassword.isNotEmpty()) {
                return PasswordAuthentication(username, settingsManager.proxyPassword.toCharArray())
            }
            val address = "$requestingHost:$requestingPort"
            // The event fires on the manager's scope so the thread waiting here is not held; this
            // request goes on without credentials.
            settingsManager.launch { settingsManager.onProxyCredentialsRequired.fire(address) }
            return null
        }
    }
}
