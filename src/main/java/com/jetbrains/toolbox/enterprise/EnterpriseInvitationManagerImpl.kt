package com.jetbrains.toolbox.enterprise

import com.jetbrains.toolbox.SettingsManagerImpl
import com.jetbrains.toolbox.Signal
import com.jetbrains.toolbox.Subscription
import java.net.URI
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.StandardOpenOption
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.tinylog.kotlin.Logger

/**
 * An invitation is a link to the organisation's configuration on its enterprise server: it becomes the current
 * invitation, its configuration is fetched and offered to the user ([candidateUserConfig]). Accepting or ignoring
 * it ends it; a declined invitation is remembered (tbe-declined-invitations.txt in the config folder) and not offered
 * again. An invitation link given as -Dtoolbox.tbe.invitation arrives at start.
 */
class EnterpriseInvitationManagerImpl(
    configDir: Path = SettingsManagerImpl.defaultConfigDir(),
) : EnterpriseInvitationManager {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private val declinedFile = configDir.resolve("tbe-declined-invitations.txt")
    private val signal = Signal<ToolboxEnterpriseMachineConfigSuggestion>()
    private val current = MutableStateFlow<EnterpriseInvitationManager.Invitation?>(null)

    /**
     * This counts live subscriptions, which decides whether an offer fires now or waits.
     */
    private val listeners = AtomicInteger()

    // an offer made while nobody listened yet (an invitation given at start), handed to the first listener
    @Volatile
    private var waiting: ToolboxEnterpriseMachineConfigSuggestion? = null

    override val candidateUserConfig: (suspend (ToolboxEnterpriseMachineConfigSuggestion) -> Unit) -> Subscription<ToolboxEnterpriseMachineConfigSuggestion> =
        { listener ->
            listeners.incrementAndGet()
            val subscription = signal(listener)
            waiting?.let { offer -> waiting = null; scope.launch { listener(offer) } }
            Subscription { listeners.decrementAndGet(); subscription.dispose() }
        }

    /**
     * This must stay below the property initializers, because inviteArrived uses them.
     */
    init {
        System.getProperty("toolbox.tbe.invitation")?.let { inviteArrived(null, it, 0) }
    }

    override fun inviteArrived(user: String?, invitation: String?, expireDate: Long) {
        // An expiry of 0 never expires, while any positive time already past drops the invitation.
        // Declined links are compared as exact strings.
        if (invitation.isNullOrBlank() || expireDate in 1 until System.currentTimeMillis() || invitation in declined()) return
        val arrived = EnterpriseInvitationManager.Invitation(user, invitation, expireDate)
        current.value = arrived
        scope.launch {
            // A failed fetch or parse is logged and treated like an unusable configuration.
            val config = runCatching { withContext(Dispatchers.IO) { parseTbeMachineConfig(URI(invitation).toURL().readText()) } }
                .onFailure { Logger.warn(it) { "invitation $invitation" } }.getOrNull()
            // A newer invitation, or an end() during the fetch, wins, and this result is dropped.
            if (current.value != arrived) return@launch
            if (config == null) {
                current.value = null
                return@launch
            }
            val offer = ToolboxEnterpriseMachineConfigSuggestion(config)
            // A later offer made with no listeners replaces an earlier waiting one.
            if (listeners.get() == 0) waiting = offer else signal.fire(offer)
        }
    }

    override fun getInvitationFlow(): StateFlow<EnterpriseInvitationManager.Invitation?> = current

    override fun ignoreCurrentInvitation() = end()

    override fun acceptCurrentInvitation() = end()

    override fun declineCurrentInvitation() {
        val link = current.value?.link ?: return
        Files.createDirectories(declinedFile.parent)
        // Each declined link gets one line, matching the readAllLines lookup.
        Files.writeString(declinedFile, link + "\n", StandardOpenOption.CREATE, StandardOpenOption.APPEND)
        end()
    }

    private fun end() {
        current.value = null
        // Clearing the waiting offer keeps a later subscriber from getting an ended invitation.
        waiting = null
    }

    private fun declined(): List<String> = if (Files.exists(declinedFile)) Files.readAllLines(declinedFile) else emptyList()
}
