/*
 * Lays out a labelled switch whose whole row is clickable. Optional help appears under it, and
 * extra content fades in while the value is on.
 */
package compose.components.form

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import compose.components.decorations.FadeInOut
import jewel.Label

// A labelled on/off switch, with optional help below and [content] shown while it is on.
@Composable
fun BooleanPreference(
    text: String,
    value: Boolean,
    onChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
    help: String? = null,
    helpDescription: (@Composable () -> Unit)? = null,
    content: (@Composable () -> Unit)? = null,
) {
    Column(modifier) {
        // With neither help text nor help content, Field gets no description at all; otherwise the
        // text is drawn first, then the custom help.
        Field(description = if (help == null && helpDescription == null) null else {
            {
                help?.let { DescriptionEntry(it) }
                helpDescription?.let { DescriptionEntry { it() } }
            }
        }) {
            // The whole row is clickable, not just the toggle; its handler gets onChange and the
            // current value.
            Row(Modifier.weight(1f).clickable(onClick = BooleanPreferenceClick(onChange, value)), Arrangement.Start, Alignment.CenterVertically) {
                Label(text, Modifier.weight(1f))
                BooleanPreferenceToggleContent(value, onChange)()
            }
        }
        // FadeInOut follows value, so the inline content is present only while the switch is on.
        if (content != null) FadeInOut(value) { BooleanPreferenceInlineContent(content)() }
    }
}

enum class FormFields { None, Account, Proxy, ShellScripts }
