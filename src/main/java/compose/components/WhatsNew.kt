/*
 * Renders a WhatsNew entry's HTML body and, only when a link is present, a row with that link
 * below it.
 */
package compose.components

import androidx.compose.foundation.layout.padding
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import compose.jewel.SimpleHtmlView
import jewel.getUnit

@androidx.compose.runtime.Composable
fun WhatsNew(whatsNew: com.jetbrains.toolbox.datamodel.WhatsNew) {
    // Null HTML falls back to an empty string, so the HTML view is still composed.
    val fullHtml = whatsNew.fullHtml ?: ""
    SimpleHtmlView(fullHtml)
    val link = whatsNew.link
    if (link != null) {
        androidx.compose.foundation.layout.Row(
            modifier = Modifier.padding(horizontal = 0.dp, vertical = getUnit(1)),
            verticalAlignment = androidx.compose.ui.Alignment.Top,
            horizontalArrangement = androidx.compose.foundation.layout.Arrangement.Start
        ) {
            Link(link.text, url = link.url)
        }
    }
}
