/*
 * Shows a running action's progress as a row holding a loader, the current title and a cancel
 * button. The composable collects the action's state, so each new state redraws the title and
 * decides whether the button is shown. Pressing the button calls cancel on the same progress
 * object.
 */
package compose.views.tools.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material.Button
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.jetbrains.toolbox.ActionProgress
import com.jetbrains.toolbox.demo.localI18n
import com.jetbrains.toolbox.i18n.getString
import compose.components.Loader
import compose.components.decorations.FadeInOut
import jewel.getUnit

@Composable
fun InstallProgress(progress: ActionProgress) {
    val i18n = localI18n.current
    // Collecting the state flow here recomposes this row each time the progress emits a new state.
    val progressState by progress.state.collectAsState()
    // The minimum height keeps the row from shrinking below getUnit(3).
    Row(
        modifier = Modifier.heightIn(min = getUnit(3)),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Loader {
            Text(progressState.title)
            // The cancel button is only offered while the operation can still be cancelled
            FadeInOut(progressState.isCancelable && !progress.state.value.isCanceled) {
                Button(
                    onClick = { progress.cancel() }
                ) {
                    // The button label is looked up from the current localisation by its resource
                    // key.
                    Text(i18n.getString("button.cancel"))
                }
            }
        }
    }
}
