/*
 * Shows the end-user agreement step in a wizard, reading the statistics choice from shared state
 * and writing user changes back to it.
 */
package compose.views

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import compose.components.WizardScope

class EndUserAgreementContent(private val allowStatsState: MutableState<Boolean>) : @Composable (WizardScope) -> Unit {
    @Composable
    override operator fun invoke(scope: WizardScope) {
        EndUserAgreementStep(
            scope,
            allowStatsState.readAllowStatsState(),
            remember(allowStatsState) {
                { allowed: Boolean ->
                    allowStatsState.writeAllowStatsState(allowed)
                }
            }
        )
    }
}
