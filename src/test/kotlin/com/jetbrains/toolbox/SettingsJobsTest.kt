package com.jetbrains.toolbox

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.pressKey
import androidx.compose.ui.test.runComposeUiTest
import com.jetbrains.toolbox.datamodel.ProxyType
import com.jetbrains.toolbox.datamodel.SelfSettings
import com.jetbrains.toolbox.datamodel.Theme
import com.jetbrains.toolbox.datamodel.UILanguage
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalSettingsManager
import com.jetbrains.toolbox.demo.showMainWindow
import com.jetbrains.toolbox.i18n.setupLocale
import com.sun.net.httpserver.HttpServer
import compose.views.settings.components.ProxySection
import java.io.File
import java.net.HttpURLConnection
import java.net.InetSocketAddress
import com.jetbrains.toolbox.accounts.StandIns
import java.net.URI
import java.nio.file.Files
import java.nio.file.Path
import java.util.Base64
import java.util.Locale
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import navigation.Screen

// The settings jobs through the real managers: proxy, language, theme, start at login, the tools settings
class SettingsJobsTest {
    private val dir: Path = Files.createTempDirectory("settings-test")
    private val settings = SettingsManagerImpl(dir.resolve("config")).apply {
        updateSettings { it.copy(install_location = dir.resolve("tools").toString()) }
    }
    private var proxyServer: HttpServer? = null

    @AfterTest
    fun cleanUp() {
        // The proxy settings drive the JVM-wide proxy selector. Resetting them keeps later tests
        // from going through a stopped server.
        settings.updateSettings { it.copy(proxy = SelfSettings.Proxy()) }
        proxyServer?.stop(0)
        dir.toFile().deleteRecursively()
    }

    private fun waitFor(condition: () -> Boolean) {
        for (attempt in 1..200) if (condition()) return else Thread.sleep(50)
        assertTrue(condition())
    }

    /** The JDK's HTTP server as an HTTP proxy: it notes each request and its Proxy-Authorization, and asks for credentials when [askCredentials]. */
    private fun proxy(askCredentials: Boolean, seen: MutableList<Pair<String, String?>>): Int {
        // Port 0 takes any free port; the real one is read back from the server's address.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            val auth = exchange.requestHeaders.getFirst("Proxy-Authorization")
            seen += exchange.requestURI.toString() to auth
            if (askCredentials && auth == null) {
                exchange.responseHeaders.add("Proxy-Authenticate", "Basic realm=\"proxy\"")
                // The 407 with a Proxy-Authenticate header, and no body, is what makes the client
                // ask for credentials.
                exchange.sendResponseHeaders(407, -1)
            } else {
                exchange.sendResponseHeaders(200, -1)
            }
            exchange.close()
        }
        server.start()
        proxyServer = server
        // From here on, the JVM's HTTP requests go through this server.
        settings.updateSettings { it.copy(proxy = SelfSettings.Proxy(ProxyType.HTTP, true, "127.0.0.1", server.address.port)) }
        return server.address.port
    }

    @Test
    fun feedIsReadThroughTheManualProxy() = runBlocking {
        val seen = CopyOnWriteArrayList<Pair<String, String?>>()
        proxy(false, seen)
        // A .invalid host never resolves, so the request can only be seen if it went through the
        // proxy.
        ApplicationManagerImpl(settings, "http://feed.invalid/feed").scheduleApplicationsListRefresh(ModelUpdateReason.USER_REQUEST)
        assertTrue(seen.any { it.first == "http://feed.invalid/feed" })
    }

    @Test
    fun proxyAskingForCredentialsFiresTheSignalThenGetsThem() = runBlocking {
        val seen = CopyOnWriteArrayList<Pair<String, String?>>()
        val port = proxy(true, seen)
        val asked = CompletableDeferred<String>()
        settings.onProxyCredentialsRequired { asked.complete(it) }
        val first = URI("http://page.invalid/a").toURL().openConnection() as HttpURLConnection
        // The first request carries no credentials. The 407 reaches the caller, and the signal
        // names the proxy as host:port.
        assertEquals(407, first.responseCode)
        assertEquals("127.0.0.1:$port", withTimeout(5_000) { asked.await() })

        settings.updateSettings { it.copy(proxy = it.proxy.copy(auth = SelfSettings.Proxy.Auth("ann"))) }
        settings.setProxyPassword("secret")
        val second = URI("http://page.invalid/b").toURL().openConnection() as HttpURLConnection
        assertEquals(200, second.responseCode)
        // Credentials from the settings go out as Basic, the base64 of "ann:secret".
        assertEquals("Basic " + Base64.getEncoder().encodeToString("ann:secret".toByteArray()), seen.last().second)
    }

    @Test
    fun proxySwitchedOffGoesDirect() {
        // With the switch off, the host and port are ignored; port 9 here is never contacted.
        settings.updateSettings { it.copy(proxy = SelfSettings.Proxy(ProxyType.HTTP, false, "127.0.0.1", 9)) }
        assertEquals(listOf(java.net.Proxy.NO_PROXY), java.net.ProxySelector.getDefault().select(URI("http://feed.invalid/")))
    }

    // the proxy section's address row: a wrong proxy shows the error of the fetch, the working one none
    @OptIn(ExperimentalTestApi::class)
    @Test
    fun proxyErrorShowsForAnAddressTheProxyCannotReach() = runComposeUiTest {
        val seen = CopyOnWriteArrayList<Pair<String, String?>>()
        val port = proxy(false, seen)
        // The settings now name a free port where nothing listens, so the fetch fails with a
        // connection error.
        settings.updateSettings { it.copy(proxy = it.proxy.copy(port = StandIns.freePort())) }
        setContent {
            CompositionLocalProvider(LocalSettingsManager provides settings, LocalI18n provides setupLocale(Locale.ENGLISH)) {
                ProxySection(onClick = {}, expanded = true)
            }
        }
        // The address field is taken to be the last text field in the section.
        val address = onAllNodes(hasSetTextAction()).let { it[it.fetchSemanticsNodes().size - 1] }
        address.performTextInput("http://page.invalid/c")
        address.performKeyInput { pressKey(Key.Enter) }
        val error = hasText("ConnectException", substring = true)
        waitUntil(timeoutMillis = 10_000) { onAllNodes(error).fetchSemanticsNodes().isNotEmpty() }
        // Back on the listening port, the same address now reaches the proxy and the error goes
        // away.
        settings.updateSettings { it.copy(proxy = it.proxy.copy(port = port)) }
        waitUntil(timeoutMillis = 10_000) { seen.any { it.first == "http://page.invalid/c" } && onAllNodes(error).fetchSemanticsNodes().isEmpty() }
    }

    // the window's translations follow the language of the settings: a tool's release date is written as that language writes dates
    @OptIn(ExperimentalTestApi::class)
    @Test
    fun languageSwitchesTheTranslations() = runComposeUiTest {
        // The main window reads its feed address from this property.
        System.setProperty("toolbox.feed.url", StubFeedServer.url + "/feed")
        val window = showMainWindow(dir.resolve("config"), dir.resolve("data"))
        // the tool the feed proposes to install comes first: leave it
        waitUntil(timeoutMillis = 10_000) { window.navigator.current.value is Screen.ProposeInstall }
        window.navigator.back()
        waitForIdle()
        // force makes it navigate even though the window has just been driven by back().
        window.navigator.navigate(Screen.ToolVersions("codepad", "CodePad"), force = true)
        // This is how English writes the release date. After the switch to Japanese, the same date
        // reads 2024/08/07.
        waitUntil(timeoutMillis = 10_000) { onAllNodes(hasText("Aug 7, 2024")).fetchSemanticsNodes().isNotEmpty() }
        window.settingsManager.updateSettings { it.copy(ui = it.ui.copy(language = UILanguage.JA)) }
        waitUntil(timeoutMillis = 10_000) { onAllNodes(hasText("2024/08/07")).fetchSemanticsNodes().isNotEmpty() }
        window.cancel()
    }

    @Test
    fun themeFollowsTheSettingsAndTheSystem() {
        val theme = ThemeManagerImpl(settings)
        settings.updateSettings { it.copy(ui = it.ui.copy(theme = Theme.Dark)) }
        waitFor { theme.isDarkTheme }
        settings.updateSettings { it.copy(ui = it.ui.copy(theme = Theme.Light)) }
        waitFor { !theme.isDarkTheme }
        settings.updateSettings { it.copy(ui = it.ui.copy(theme = Theme.System)) }
        // Under System, the theme follows the native callback; true means dark.
        theme.nativeThemeCallback.invoke(true)
        waitFor { theme.isDarkTheme }
    }

    @Test
    fun startAtLoginWritesAndRemovesTheAutostartEntry() {
        // The autostart folder sits under the settings' base folder here, not in the real home.
        assertEquals(dir.resolve("autostart/toolbox-desktop.desktop"), settings.autostartFile)
        settings.updateSettings { it.copy(autostart = true) }
        waitFor { Files.exists(settings.autostartFile) }
        // the entry's command, run from the home folder as a login session runs it, starts the program
        val exec = Files.readAllLines(settings.autostartFile).single { it.startsWith("Exec=") }.removePrefix("Exec=")
        // Started this way, the program prints " starts" once it is up; the output must name the
        // program.
        assertTrue(printedOnStart(listOf("sh", "-c", exec), Files.createDirectories(dir.resolve("home")), " starts").contains("toolbox-desktop "))
        settings.updateSettings { it.copy(autostart = false) }
        waitFor { !Files.exists(settings.autostartFile) }
    }

    private fun installedManager(type: String, build: String) = runBlocking {
        ApplicationManagerImpl(settings, StubFeedServer.url + "/feed").also {
            it.scheduleApplicationsListRefresh(ModelUpdateReason.USER_REQUEST)
            it.installApplication(type, build)
        }
    }

    @Test
    fun installLocationMovesTheToolsWithTheModalActionAround() = runBlocking {
        val manager = installedManager("datadesk", "31.4")
        val events = CopyOnWriteArrayList<String>()
        settings.onModalActionProgress { events += "progress $it" }
        settings.onModalActionFinished { events += "finished" }
        val target = dir.resolve("moved").toString()
        manager.updateToolsInstallLocation(target)
        val entry = manager.state.value.local.single()
        assertTrue(entry.fullPath.startsWith(target) && File(entry.fullPath, "bin/datadesk.sh").exists())
        assertFalse(Files.exists(dir.resolve("tools/apps/datadesk")))
        assertEquals(listOf("progress $target", "finished"), events)
        assertEquals(target, settings.settings.value.install_location)
    }

    @Test
    fun withoutKeepingPreviousVersionsAnUpdateRemovesTheOldBuild() = runBlocking {
        // With channel history off, an update deletes the previous build's folder.
        settings.setChannelHistory(false)
        val manager = installedManager("codepad", "241.100")
        val entry = manager.state.value.local.single()
        manager.updateApplication("codepad", entry.channelId)
        assertEquals("242.200", manager.state.value.local.single().feedItem.build)
        assertFalse(File(File(entry.fullPath).parentFile, "241.100").exists())
    }

    @Test
    fun shellScriptsFollowTheSwitchAndTheLocation() {
        val manager = installedManager("datadesk", "31.4")
        val first = dir.resolve("scripts1")
        val second = dir.resolve("scripts2")
        // A folder that does not exist yet counts as holding no scripts.
        fun scripts(folder: Path) = if (Files.isDirectory(folder)) Files.list(folder).use { it.count() } else 0L
        settings.setShellScriptsDirectory(first.toString())
        settings.setShellScriptsEnabled(true)
        waitFor { scripts(first) == 1L }
        settings.setShellScriptsDirectory(second.toString())
        // Changing the directory moves the tool's script and leaves the old folder empty.
        waitFor { scripts(second) == 1L && scripts(first) == 0L }
        settings.setShellScriptsEnabled(false)
        waitFor { scripts(second) == 0L }
        // Switching scripts off removes only the scripts, not the installed tool.
        assertEquals(1, manager.state.value.local.size)
    }

    @Test
    fun updateAllToolsAutomaticallyUpdatesAfterARefresh() = runBlocking {
        val manager = installedManager("codepad", "241.100")
        settings.setAutomaticallyUpdateAllTools(true)
        manager.scheduleApplicationsListRefresh(ModelUpdateReason.USER_REQUEST)
        // A null progress means the update has finished, not just started.
        waitFor { manager.state.value.local.singleOrNull()?.let { it.feedItem.build == "242.200" && it.progress == null } == true }
    }

    @Test
    fun toolLogFileIsFoundInTheToolsLogFolder() {
        val osIntegration = OSIntegrationManagerImpl(com.jetbrains.toolbox.manager.StatisticsManagerImpl(settings, dir.resolve("logs")), dir.resolve("logs"))
        val logs = Files.createDirectories(dir.resolve("tool-logs"))
        // An empty log folder gives false; one with a .log file gives true.
        assertFalse(osIntegration.locateToolLogFile(logs.toString()))
        Files.writeString(logs.resolve("tool.log"), "started\n")
        assertTrue(osIntegration.locateToolLogFile(logs.toString()))
    }
}
