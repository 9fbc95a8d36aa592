package com.jetbrains.toolbox.accounts

import com.jetbrains.toolbox.SettingsManagerImpl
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
import org.junit.AfterClass
import org.junit.BeforeClass

// The vendor account's jobs through JetBrainsAccountProviderImpl against the sign-in stand-in (stubs/SignInServer.java)
class AccountsJbaTest {
    private val dir: Path = Files.createTempDirectory("accounts-test")
    private val settings = SettingsManagerImpl(dir)

    private fun provider(email: String? = null, url: String = "http://127.0.0.1:$port") =
        JetBrainsAccountProviderImpl(settings, StandIns.browser(email), dir, url)

    private fun JetBrainsAccountProviderImpl.loggedIn(email: String): JetBrainsAccount = runBlocking {
        StandIns.signIn(initiateLogin(), email)
        withTimeout(10_000) { activeAccount.filterNotNull().first { it.email == email } }
    }

    @AfterTest
    fun cleanUp() {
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

    @Test
    fun logOut() = runBlocking {
        val provider = provider()
        val account = provider.loggedIn("dan@example.org")
        val token = Files.readAllLines(dir.resolve("accounts.properties")).first { it.startsWith("0.token=") }.substringAfter('=')
        provider.logout(account.id)
        assertNull(provider.activeAccount.value)
        assertTrue(provider.accounts.value.isEmpty())
        assertNull(settings.settings.value.jba.active)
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
