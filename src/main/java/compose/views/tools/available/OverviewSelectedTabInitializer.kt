/*
 * Supplies the starting selected-tab state for the overview: a Compose mutable state holding index
 * 0, the first tab.
 */
package compose.views.tools.available

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal data object OverviewSelectedTabInitializer : () -> MutableState<Int> {
    override fun invoke(): MutableState<Int> {
        return mutableStateOf(0)
    }

}
