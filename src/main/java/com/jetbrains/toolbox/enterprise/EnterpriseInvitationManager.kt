package com.jetbrains.toolbox.enterprise

import com.jetbrains.toolbox.Subscription
import kotlinx.coroutines.flow.Flow

/** Turns an invitation to an enterprise server into a configuration the user is asked to accept. */
interface EnterpriseInvitationManager {
    /** Fires with the configuration an invitation proposes. */
    val candidateUserConfig: (suspend (ToolboxEnterpriseMachineConfigSuggestion) -> Unit) -> Subscription<ToolboxEnterpriseMachineConfigSuggestion>

    /**
     * expireDate is in epoch millis, where 0 means no end.
     */
    fun inviteArrived(user: String?, invitation: String?, expireDate: Long)

    fun getInvitationFlow(): Flow<Invitation?>

    fun ignoreCurrentInvitation()

    fun acceptCurrentInvitation()

    /**
     * Unlike ignoring, a declined invitation is not offered again.
     */
    fun declineCurrentInvitation()

    /** An invitation of [user] to the organisation behind [link], valid until [expireDate] (epoch millis; 0 for no end). */
    data class Invitation(val user: String?, val link: String, val expireDate: Long)
}
