/*
 * Click handler that sets the shared expanded flag to true.
 */
package views

import androidx.compose.runtime.MutableState

class EnterpriseWarningExpand(private val expandedState: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        expandedState.value = true
    }
}
