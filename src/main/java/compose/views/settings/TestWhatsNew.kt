/*
 * Shows a link button above an HTML view: the click handler receives the current OS integration
 * and a remembered string state, and whatever that state holds is rendered as HTML after a
 * one-unit spacer.
 */
package compose.views.settings

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.jetbrains.toolbox.demo.localOsIntegration
import components.layout.View
import compose.components.LinkButton
import compose.jewel.SimpleHtmlView
import jewel.unit

@Composable
fun TestWhatsNew() {
    // Remembered so the payload survives recomposition while it is shared with the click handler.
    val payload = remember { mutableStateOf("") }
    val osServices = localOsIntegration.current
    View {
        LinkButton(
            text = decodedLinkText,
            onClick = TestWhatsNewLinkClick(osIntegrationManager = osServices, payload = payload)
        )
        Spacer(Modifier.height(1.unit))
        SimpleHtmlView(html = payload.value)
    }
}
private val sourceString2: String = ""
/**
 * Decoded once at file initialization with key 93, using a single-character xor of 68 and the
 * position mask table below.
 */
private val decodedLinkText: String = sourceString2.toXorChars2().decodeString2(93)
private fun String.toXorChars2(): CharArray =
    toCharArray().run {
        if (size == 1) {
            this[0] = (this[0].code xor 68).toChar()
        }
        this
    }
private fun CharArray.decodeString2(indexMask: Int): String {
    for (index in indices) {
        val c = get(index)
        val nextMask = when (index % 7) {
            0 -> 104
            1 -> 123
            2 -> 122
            3 -> 6
            4 -> 66
            5 -> 65
            else -> 68
        }
        set(index, (c.code xor (indexMask xor nextMask)).toChar())
    }
    return String(this).intern()
}
