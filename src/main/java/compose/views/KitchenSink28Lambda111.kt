/*
 * Stores each received string into the given state, replacing its previous value.
 */
package compose.views

import androidx.compose.runtime.MutableState

private class KitchenSink28Lambda111(val selectedValueState: MutableState<String>) :
    (String) -> Unit {
    override fun invoke(it: String) {

        selectedValueState.value = it

    }

}
