/*
 * Click callback that only sets the shared tryingToLeave state to true.
 */
package compose.views.settings.components

import androidx.compose.runtime.MutableState

internal class EnterpriseLeaveRequest(
    private val tryingToLeave: MutableState<Boolean>
) : () -> Unit {

    override fun invoke() {
        tryingToLeave.value = true
    }

}
