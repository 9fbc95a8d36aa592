/*
 * Completes acceptance of the end user agreement as a no-argument callback: it marks the agreement
 * accepted, stores the current statistics-consent toggle in the settings flow, then navigates to
 * the main screen.
 */
package compose.views

import androidx.compose.runtime.MutableState
import com.jetbrains.toolbox.EndUserAgreementManager
import com.jetbrains.toolbox.SettingsManager
import compose.navigation.Navigator
import kotlinx.coroutines.flow.update
import navigation.Screen

internal class EndUserAgreementAccept(
    private val endUserAgreementManager: EndUserAgreementManager,
    private val settingsManager: SettingsManager,
    private val navigator: Navigator,
    private val statsAllowed: MutableState<Boolean>
) : (() -> Unit) {
    override fun invoke() {
        endUserAgreementManager.setAccepted(true)
        // The settings flow is updated in place, copying only the statistics section with the
        // toggle value read at the moment of acceptance.
        settingsManager.getSettings().update {
            it.copy(statistics = it.statistics.copy(statsAllowed.value))
        }
        navigator.navigate(Screen.Main, true)
    }
}
