package com.jetbrains.toolbox.accounts

import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.runComposeUiTest
import com.jetbrains.toolbox.SettingsManagerImpl
import com.jetbrains.toolbox.demo.showMainWindow
import java.net.HttpURLConnection
import java.net.URI
import java.nio.file.Files
import java.nio.file.Path
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNotNull
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import navigation.Screen
import org.junit.AfterClass
import org.junit.BeforeClass

// The vendor account's jobs through JetBrainsAccountProviderImpl against the sign-in stand-in (stubs/SignInServer.java)
class AccountsJbaTest {
    private val dir: Path = Files.createTempDirectory("accounts-test")
    private val settings = SettingsManagerImpl(dir)

    init {
        // the window signs in at the stand-in; no feed, so nothing is proposed over the settings
        System.setProperty("toolbox.signin.url", "http://127.0.0.1:$port")
        System.setProperty("toolbox.feed.url", "http://127.0.0.1:9/feed")
        System.setProperty("toolbox.update.url", "http://127.0.0.1:9/app/feed")
    }

    private fun provider(email: String? = null, url: String = "http://127.0.0.1:$port") =
        JetBrainsAccountProviderImpl(settings, StandIns.browser(email), dir, url)

    private fun JetBrainsAccountProviderImpl.loggedIn(email: String): JetBrainsAccount = runBlocking {
        StandIns.signIn(initiateLogin(), email)
        withTimeout(10_000) { activeAccount.filterNotNull().first { it.email == email } }
    }

    @AfterTest
    fun cleanUp() {
        listOf("signin", "feed", "update").forEach { System.clearProperty("toolbox.$it.url") }
        dir.toFile().deleteRecursively()
    }

    @Test
    fun logInThroughTheBrowserAndKeepTheAccountAcrossRestarts() = runBlocking {
        val provider = provider("ann@example.org")
        val event = async { provider.authEvent.first() }
        provider.initiateLogin()
        val account = withTimeout(10_000) { provider.activeAccount.filterNotNull().first() }
        assertEquals("ann@example.org", account.email)
        assertFalse((withTimeout(10_000) { event.await() } as AuthEvent.LoggedIn).config.manual)
        assertNull(provider.authState.value)
        assertEquals(account.id, settings.settings.value.jba.active)

        val restarted = provider()
        assertEquals(account, restarted.activeAccount.value)
        assertEquals(listOf(account), restarted.accounts.value)
    }

    @Test
    fun cancelALogin() {
        val opened = mutableListOf<String>()
        val provider = JetBrainsAccountProviderImpl(settings, StandIns.browser(null, opened), dir, "http://127.0.0.1:$port")
        provider.initiateLogin()
        assertNotNull(provider.authState.value)
        provider.cancelLogin()
        assertNull(provider.authState.value)
        // the page opened before the cancel can't complete any more
        runCatching { StandIns.signIn(opened.single(), "bob@example.org") }
        Thread.sleep(300)
        assertNull(provider.activeAccount.value)
    }

    @Test
    fun copyTheLinkAndPasteTheToken() = runBlocking {
        val provider = provider()
        provider.cancelLogin()
        val link = provider.initiateLogin(true)
        val token = Regex("<code id='token'>(\\w+)</code>").find(StandIns.signIn(link, "cid@example.org"))!!.groupValues[1]
        val event = async { provider.authEvent.first() }
        assertTrue(provider.loginWithToken(token))
        assertEquals("cid@example.org", provider.activeAccount.value?.email)
        assertTrue((withTimeout(10_000) { event.await() } as AuthEvent.LoggedIn).config.manual)
        assertTrue(provider().tryHandleIDEToken(token))
    }

    @Test
    fun aRejectedTokenFails() = runBlocking {
        val provider = provider()
        assertFalse(provider.loginWithToken("not-a-token"))
        assertFalse(provider.tryHandleIDEToken("not-a-token"))
        assertTrue(provider.accounts.value.isEmpty())
    }

    // from the settings screen's account card, in the program's window
    @OptIn(ExperimentalTestApi::class)
    @Test
    fun logOut() = runComposeUiTest {
        provider().loggedIn("dan@example.org")
        val token = Files.readAllLines(dir.resolve("accounts.properties")).first { it.startsWith("0.token=") }.substringAfter('=')
        val window = showMainWindow(dir, dir.resolve("data"))
        window.navigator.navigate(Screen.Settings())
        waitUntil(timeoutMillis = 10_000) { onAllNodes(hasText("dan@example.org")).fetchSemanticsNodes().isNotEmpty() }
        // the log-out button is the first button of the card that shows the account
        onAllNodes(SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button) and hasAnySibling(hasText("dan@example.org")))[0].performClick()
        waitUntil(timeoutMillis = 10_000) { window.accountManager.jba.activeAccount.value == null }
        assertTrue(window.accountManager.jba.accounts.value.isEmpty())
        assertNull(window.settingsManager.settings.value.jba.active)
        // the stand-in no longer takes the token
        val me = URI("http://127.0.0.1:$port/api/me").toURL().openConnection() as HttpURLConnection
        me.setRequestProperty("Authorization", "Bearer $token")
        assertEquals(401, me.responseCode)
    }

    @Test
    fun switchAccount() = runBlocking {
        val provider = provider()
        val eve = provider.loggedIn("eve@example.org")
        val fay = provider.loggedIn("fay@example.org")
        assertEquals(fay, provider.activeAccount.value)
        assertEquals(2, provider.accounts.value.size)
        provider.launchWithSession { provider.switchAccount(eve.id) }
        withTimeout(10_000) { provider.activeAccount.first { it?.id == eve.id } }
        assertEquals(eve.id, settings.settings.value.jba.active)
        assertEquals(eve.id, provider().activeAccount.value?.id)
    }

    @Test
    fun anExpiredSessionIsShownAsExpired() = runBlocking {
        val shortPort = StandIns.freePort()
        val shortLived = StandIns.start("SignInServer", shortPort, "/done", "1")
        try {
            provider(url = "http://127.0.0.1:$shortPort").loggedIn("gus@example.org")
            Thread.sleep(1500)
            val restarted = provider(url = "http://127.0.0.1:$shortPort")
            assertTrue(withTimeout(10_000) { restarted.activeAccount.filterNotNull().first { it.expired } }.expired)
        } finally {
            shortLived.destroy()
        }
    }

    @Test
    fun theServerDown() = runBlocking {
        val provider = provider(url = "http://127.0.0.1:${StandIns.freePort()}")
        assertFalse(provider.tryHandleIDEToken("any-token"))
        assertNull(provider.activeAccount.value)
    }

    companion object {
        private val port = StandIns.freePort()
        private lateinit var server: Process

        @BeforeClass
        @JvmStatic
        fun startSignIn() {
            server = StandIns.start("SignInServer", port, "/done")
        }

        @AfterClass
        @JvmStatic
        fun stopSignIn() {
            server.destroy()
        }
    }
}
