/*
 * Completes the agreement step of a wizard: it marks the end-user agreement as accepted, stores
 * the statistics choice in the settings, and then moves the wizard forward.
 */
package compose.views

import androidx.compose.runtime.MutableState
import com.jetbrains.toolbox.EndUserAgreementManager
import com.jetbrains.toolbox.SettingsManager
import com.jetbrains.toolbox.datamodel.SelfSettings
import compose.components.WizardScope
import kotlinx.coroutines.flow.update

class AcceptAgreementStep(
    private val endUserAgreementManager: EndUserAgreementManager,
    private val settingsManager: SettingsManager,
    private val allowStatsState: MutableState<Boolean>
) : (WizardScope) -> Unit {

    override operator fun invoke(scope: WizardScope) {
        endUserAgreementManager.isAccepted = true
        // update swaps in a copy that changes only the statistics part, so every other setting
        // keeps its value.
        settingsManager.settings.update { it: SelfSettings ->
            it.copy(statistics = it.statistics.copy(allowStatsState.readAllowStatsState()))
        }
        // This runs only after both writes.
        scope.goForward()
    }
}
