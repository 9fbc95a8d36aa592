/*
 * Drives ServiceManagerImpl against TeamServer and NotebookServer, two processes started once per
 * class on free local ports. Tests build managers through manager(). Each one uses the same temp
 * folder, so a second manager made in the same test reads what the first one saved. The browser
 * from StandIns.browser adds every URL it is sent to opened. When given an email, it also signs in
 * on that page in a new thread. With a null email it only records, so a sign-in stays waiting.
 */
package com.jetbrains.toolbox.manager

import com.jetbrains.toolbox.InvalidUrlException
import com.jetbrains.toolbox.accounts.SpaceAccountProviderImpl
import com.jetbrains.toolbox.accounts.StandIns
import com.jetbrains.toolbox.accounts.accountCall
import com.jetbrains.toolbox.datamodel.DataloreServiceConfig
import com.jetbrains.toolbox.datamodel.SpaceServiceConfig
import java.nio.file.Files
import java.nio.file.Path
import java.util.Properties
import kotlin.coroutines.cancellation.CancellationException
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.AfterClass
import org.junit.BeforeClass

// The services jobs through ServiceManagerImpl against the team-collaboration and data-notebook stand-ins
class ServiceManagerImplTest {
    private val dir: Path = Files.createTempDirectory("services-test")
    /**
     * Shared by every browser this test instance makes, so asserts see opens from all its
     * managers.
     */
    private val opened = mutableListOf<String>()

    private fun manager(email: String? = "ann@example.org") =
        ServiceManagerImpl(dir, SpaceAccountProviderImpl(StandIns.browser(email, opened)), teamUrl, notebookUrl)

    @AfterTest
    fun cleanUp() {
        dir.toFile().deleteRecursively()
    }

    @Test
    fun servicesComeWithTheirInfo() {
        val services = manager().services
        // The order matters: services[0] is the login service and services[1] is the notebook
        // service in the tests below.
        assertEquals(listOf("space" to true, "datalore" to false), services.map { it.id to it.requiresLogin })
        services.map { it.info.value }.forEach { info ->
            assertTrue(info.name.isNotEmpty() && info.description.isNotEmpty())
            assertTrue(info.iconUrl!!.startsWith("data:image/png;base64,"))
        }
        // Only the first service's overview is checked for the server's signup link.
        assertTrue(services[0].info.value.productOverview.additionalLinks.any { it.link == "$teamUrl/signup" })
    }

    @Test
    fun signInConnectsTheOrganisationAndItIsKeptAcrossRestarts() = runBlocking {
        val manager = manager()
        manager.space.signIn("acme")
        val instance = manager.space.serviceInstances.value.single()
        assertEquals("Acme Robotics", instance.name)
        assertEquals("$teamUrl/acme", instance.instanceUrl)
        assertTrue(instance.logoUrl!!.startsWith("data:image/png"))
        // authState is null again once the sign-in has finished.
        assertNull(manager.accounts.authState.value)
        // Exactly one page was opened: the organisation's login page, carrying a redirect_uri for
        // the browser's form post.
        assertTrue(opened.single().startsWith("$teamUrl/acme/login?redirect_uri="))
        val again = manager()
        // The second manager reads the saved instance back from dir. Its parent is the new
        // manager's service, so the first instance is compared after copying that parent in.
        assertEquals(listOf(instance.copy(parent = again.services[0])), again.serviceInstances.value)
        assertTrue(again.repositories().any { it.cloneUrl == "$teamUrl/acme/git/ARM/firmware.git" && it.projectName == "Robot arm" })
    }

    @Test
    fun aBadOrAlreadyConnectedAddressIsRefused() = runBlocking<Unit> {
        val manager = manager()
        // Four refusals: an empty address, a non-http scheme, an unknown organisation (whose name
        // appears in the error text), and an organisation already connected.
        assertFailsWith<InvalidUrlException> { manager.connect("", SpaceServiceConfig("")) }
        assertFailsWith<InvalidUrlException> { manager.space.signIn("ftp://example.org") }
        val unknown = assertFailsWith<InvalidUrlException> { manager.space.signIn("$teamUrl/nobody") }
        assertTrue("nobody" in unknown.error.text)
        // Connected with a trailing slash, yet the sign-in without one is refused. The two forms
        // count as the same address, and the instance count stays 1.
        manager.connect("", SpaceServiceConfig("$teamUrl/globex/"))
        assertFailsWith<InvalidUrlException> { manager.space.signIn("$teamUrl/globex") }
        assertEquals(1, manager.serviceInstances.value.size)
        assertNull(manager.accounts.authState.value)
    }

    @Test
    fun aCancelledSignInConnectsNothing() = runBlocking {
        val manager = manager(email = null)
        // async lets the test cancel while signIn waits. runCatching keeps the
        // CancellationException as a result instead of cancelling the test.
        val signIn = async { runCatching { manager.space.signIn("acme") } }
        // A non-null authState means the sign-in has started and is waiting for the browser.
        withTimeout(10_000) { manager.accounts.authState.filterNotNull().first() }
        manager.accounts.cancelSignIn()
        assertTrue(signIn.await().exceptionOrNull() is CancellationException)
        assertNull(manager.accounts.authState.value)
        assertTrue(manager.serviceInstances.value.isEmpty())
    }

    @Test
    fun notebooksConnectInBothFormsAndDisconnect() = runBlocking {
        val manager = manager(email = null)
        // The service is connected twice, by the service and by a config. Afterwards there is a
        // single instance and a single opened URL.
        manager.connect(manager.services[1])
        manager.connect("datalore", DataloreServiceConfig(StandIns.browser(null, opened)))
        val instance = manager.serviceInstances.value.single()
        assertEquals(notebookUrl, instance.instanceUrl)
        assertEquals(listOf(notebookUrl), opened)
        manager.disconnect(instance)
        // Removal is awaited on the flow. A new manager then reading an empty list shows that the
        // removal was saved.
        withTimeout(10_000) { manager.serviceInstances.first { it.isEmpty() } }
        assertTrue(manager().serviceInstances.value.isEmpty())
    }

    @Test
    fun disconnectingAnOrganisationRevokesItsToken() = runBlocking {
        val manager = manager()
        manager.space.signIn("globex")
        // 0.token is the token of the first saved instance, read straight from the properties file
        // the manager writes in dir.
        val token = Properties().apply { Files.newBufferedReader(dir.resolve("services.properties")).use { load(it) } }.getProperty("0.token")
        assertTrue(accountCall("$teamUrl/globex/api/me", token) != null)
        manager.disconnect(manager.serviceInstances.value.single().id)
        assertTrue(manager.serviceInstances.value.isEmpty())
        // A call that worked with the token before now returns null, so disconnecting revoked it
        // on the server.
        assertNull(accountCall("$teamUrl/globex/api/me", token))
    }

    companion object {
        private val teamPort = StandIns.freePort()
        private val notebookPort = StandIns.freePort()
        val teamUrl = "http://127.0.0.1:$teamPort"
        val notebookUrl = "http://127.0.0.1:$notebookPort"
        private val servers = mutableListOf<Process>()

        @BeforeClass
        @JvmStatic
        fun startStandIns() {
            servers += StandIns.start("TeamServer", teamPort, "/acme/api/organisation")
            servers += StandIns.start("NotebookServer", notebookPort, "/")
        }

        @AfterClass
        @JvmStatic
        fun stopStandIns() = servers.forEach { it.destroy() }
    }
}
