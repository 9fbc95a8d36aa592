package compose.views.settings

import androidx.compose.runtime.MutableState
import com.jetbrains.toolbox.OSIntegrationManager
import java.awt.Toolkit
import java.awt.datatransfer.DataFlavor

/** Takes the HTML to preview on the test What's New screen from the clipboard. */
internal class TestWhatsNewLinkClick(
    private val osIntegrationManager: OSIntegrationManager,
    private val payload: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        val clipboard = Toolkit.getDefaultToolkit().systemClipboard
        // Without text on the clipboard the payload keeps its old value.
        if (clipboard.isDataFlavorAvailable(DataFlavor.stringFlavor)) {
            payload.value = clipboard.getData(DataFlavor.stringFlavor) as String
        }
    }
}
