// Stand-in for Compose API the program calls that Compose 1.12 no longer has: the desktop AlertDialog and its provider
package androidx.compose.material

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.dp

// Removed from Compose: the desktop AlertDialog used to draw its content through a provider.
interface AlertDialogProvider {
    /**
     * The provider decides how the dialog is shown and dismissed; content is only what the dialog
     * draws inside it.
     */
    @Composable
    fun AlertDialog(onDismissRequest: () -> Unit, content: @Composable () -> Unit)
}

@Composable
fun AlertDialog(
    onDismissRequest: () -> Unit,
    buttons: @Composable () -> Unit,
    modifier: Modifier = Modifier,
    title: (@Composable () -> Unit)? = null,
    text: (@Composable () -> Unit)? = null,
    shape: Shape = MaterialTheme.shapes.medium,
    backgroundColor: Color = MaterialTheme.colors.surface,
    contentColor: Color = contentColorFor(backgroundColor),
    dialogProvider: AlertDialogProvider,
) {
    // The dialog is drawn as one surface: title, then text, then the buttons, in that order.
    dialogProvider.AlertDialog(onDismissRequest) {
        Surface(modifier, shape, backgroundColor, contentColor) {
            Column {
                // The title has no bottom padding because the text below brings a 24 dp top gap; a
                // title without text sits directly on the buttons.
                title?.let { Box(Modifier.padding(start = 24.dp, top = 24.dp, end = 24.dp)) { it() } }
                text?.let { Box(Modifier.padding(24.dp)) { it() } }
                buttons()
            }
        }
    }
}
