package compose.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import compose.jewel.SimpleHtmlView

// The end-user agreement's text (HTML), scrolled on its own. The program holds no text of the agreement,
// so the document is empty.
private const val EUA_HTML = ""

@Composable
fun EuaText() {
    // The box scrolls, so a long document stays within the space the caller gives it.
    Box(Modifier.verticalScroll(rememberScrollState())) {
        SimpleHtmlView(EUA_HTML)
    }
}
