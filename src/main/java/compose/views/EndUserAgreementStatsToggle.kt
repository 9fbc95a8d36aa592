/*
 * Callback that writes each toggle change into the shared statistics-consent state.
 */
package compose.views

import androidx.compose.runtime.MutableState

internal class EndUserAgreementStatsToggle(
    private val statsAllowed: MutableState<Boolean>
) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        statsAllowed.value = value
    }
}
