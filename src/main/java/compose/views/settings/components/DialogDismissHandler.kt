/*
 * Callback that closes a dialog by setting its shared visibility flag to false, whichever UI
 * generator triggered the dismissal.
 */
package compose.views.settings.components

import androidx.compose.runtime.MutableState

import com.jetbrains.toolbox.fus.FusEnums

class DialogDismissHandler(private val dialogState: MutableState<Boolean>): (FusEnums.UIGenerator) -> Unit {

    override fun invoke(generator: FusEnums.UIGenerator) {
        dialogState.value = false
    }

}
