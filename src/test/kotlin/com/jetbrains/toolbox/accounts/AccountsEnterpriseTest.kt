package com.jetbrains.toolbox.accounts

import com.jetbrains.toolbox.enterprise.EnterpriseConfigManagerImpl
import com.jetbrains.toolbox.enterprise.EnterpriseInvitationManagerImpl
import com.jetbrains.toolbox.enterprise.ToolboxEnterpriseMachineConfigSuggestion
import com.jetbrains.toolbox.enterprise.parseTbeMachineConfig
import com.jetbrains.toolbox.util.fingerprint
import com.jetbrains.toolbox.util.sha256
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
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.AfterClass
import org.junit.BeforeClass

// The enterprise jobs through the config, invitation and account classes against stubs/EnterpriseServer.java
class AccountsEnterpriseTest {
    private val dir: Path = Files.createTempDirectory("enterprise-test")
    private val server = "http://127.0.0.1:$port"
    private val noMachineConfig = dir.resolve("none.properties")

    private fun provider(email: String? = "ivy@example.org") = ToolboxEnterpriseAccountProviderImpl(StandIns.browser(email), dir)

    @AfterTest
    fun cleanUp() {
        dir.toFile().deleteRecursively()
    }

    @Test
    fun logInWithTheMachineConfig() = runBlocking {
        val machineFile = dir.resolve("machine.properties")
        Files.writeString(machineFile, URI("$server/config").toURL().readText())
        val configManager = EnterpriseConfigManagerImpl(dir, machineFile)
        val config = assertNotNull(configManager.solidConfig.value)
        assertTrue(configManager.hasAdminLevelConfig)
        assertEquals(server, config.tbeServerUrl)

        val provider = provider()
        provider.initiateLogin(config)
        assertEquals("ivy@example.org", provider.activeAccount.value?.email)
        assertNull(provider.authState.value)
        // the session is kept across a restart and still taken by the server
        val restarted = provider(null)
        restarted.authenticate(config)
        assertEquals(false, restarted.activeAccount.value?.expired)
        assertEquals("ivy@example.org", restarted.activeAccount.value?.email)
    }

    @Test
    fun leaveTheOrganization() = runBlocking {
        val configManager = EnterpriseConfigManagerImpl(dir, noMachineConfig)
        val config = parseTbeMachineConfig(URI("$server/config").toURL().readText())!!
        configManager.acceptConfigFromLink(ToolboxEnterpriseMachineConfigSuggestion(config))
        assertFalse(configManager.hasAdminLevelConfig)
        assertEquals(config.tbeServerUrl, EnterpriseConfigManagerImpl(dir, noMachineConfig).solidConfig.value?.tbeServerUrl)
        val provider = provider()
        provider.initiateLogin(config)
        val account = assertNotNull(provider.activeAccount.value)

        provider.logout(account.id)
        configManager.leaveOrganization()
        assertNull(provider.activeAccount.value)
        assertNull(configManager.solidConfig.value)
        assertNull(EnterpriseConfigManagerImpl(dir, noMachineConfig).solidConfig.value)
        assertNull(ToolboxEnterpriseAccountProviderImpl(null, dir).activeAccount.value)
    }

    @Test
    fun acceptAnInvitation() = runBlocking {
        val invitations = EnterpriseInvitationManagerImpl(dir)
        val offered = CompletableDeferred<ToolboxEnterpriseMachineConfigSuggestion>()
        invitations.candidateUserConfig { offered.complete(it) }
        invitations.inviteArrived("ivy@example.org", "$server/invite/team", System.currentTimeMillis() + 60_000)
        val suggestion = withTimeout(10_000) { offered.await() }
        assertEquals("Example Org", suggestion.config.companyName)
        assertEquals(server, suggestion.config.tbeServerUrl)
        assertTrue(suggestion.config.companyLogoUrl!!.startsWith("data:image/png;base64,"))
        val cert = suggestion.config.httpsTrustStore.single()
        assertTrue(cert.subject.contains("CN=Example Org CA"))
        assertEquals(32, fingerprint(sha256(cert.encoded)).split(':').size)

        val configManager = EnterpriseConfigManagerImpl(dir, noMachineConfig)
        val provider = provider()
        provider.launchConfig(configManager, provider.activeAccount.value, suggestion)
        invitations.acceptCurrentInvitation()
        assertEquals(suggestion.config, configManager.solidConfig.value)
        assertEquals("ivy@example.org", provider.activeAccount.value?.email)
        assertNull(invitations.getInvitationFlow().value)
    }

    @Test
    fun aDeclinedInvitationIsNotOfferedAgain() = runBlocking {
        val invitations = EnterpriseInvitationManagerImpl(dir)
        invitations.inviteArrived(null, "$server/invite/other", 0)
        assertNotNull(invitations.getInvitationFlow().value)
        invitations.declineCurrentInvitation()
        assertNull(invitations.getInvitationFlow().value)
        EnterpriseInvitationManagerImpl(dir).run {
            inviteArrived(null, "$server/invite/other", 0)
            assertNull(getInvitationFlow().value)
        }
    }

    @Test
    fun theServerDown() = runBlocking {
        val down = "http://127.0.0.1:${StandIns.freePort()}"
        val config = parseTbeMachineConfig(URI("$server/config").toURL().readText())!!.copy(tbeServerUrl = down)
        val provider = provider()
        provider.initiateLogin(config)
        assertNull(provider.activeAccount.value)
        assertNull(provider.authState.value)

        val invitations = EnterpriseInvitationManagerImpl(dir)
        invitations.inviteArrived(null, "$down/invite/team", 0)
        withTimeout(10_000) { while (invitations.getInvitationFlow().value != null) delay(50) }
    }

    companion object {
        private val port = StandIns.freePort()
        private lateinit var process: Process

        @BeforeClass
        @JvmStatic
        fun startServer() {
            process = StandIns.start("EnterpriseServer", port, "/config")
        }

        @AfterClass
        @JvmStatic
        fun stopServer() {
            process.destroy()
        }
    }
}
