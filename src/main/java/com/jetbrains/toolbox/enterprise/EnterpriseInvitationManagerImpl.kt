package com.jetbrains.toolbox.enterprise

import com.jetbrains.toolbox.Signal
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf

/** Invitations to an enterprise server: none arrive for now; they come with the enterprise backend. */
class EnterpriseInvitationManagerImpl : EnterpriseInvitationManager {
    override val candidateUserConfig = Signal<ToolboxEnterpriseMachineConfigSuggestion>()

    override fun inviteArrived(user: String?, invitation: String?, expireDate: Long) {}
    override fun getInvitationFlow(): Flow<EnterpriseInvitationManager.Invitation?> = flowOf(null)
    override fun ignoreCurrentInvitation() {}
    override fun acceptCurrentInvitation() {}
    override fun declineCurrentInvitation() {}
}
