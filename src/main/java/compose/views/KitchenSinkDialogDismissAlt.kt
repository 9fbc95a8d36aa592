/*
 * Callback that hides a dialog by setting the shared visibility state to false; the UIGenerator
 * argument is unused.
 */
package compose.views

import androidx.compose.runtime.MutableState

import com.jetbrains.toolbox.fus.FusEnums.UIGenerator

internal class KitchenSinkDialogDismissAlt(private val dialogVisibleState: MutableState<Boolean>) :
    Function1<UIGenerator, Unit> {
    override fun invoke(generator: UIGenerator) {
        dialogVisibleState.value = false
    }
}
