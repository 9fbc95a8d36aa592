/*
 * Lays out a tooltip body as one row: a translated label, then secondary-styled hotkey text.
 * invoke is a BoxScope extension, so callers need a box scope, as SearchTooltipWrapper gets from
 * RichTooltip.
 */
package compose.views.settings.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import compose.components.decorations.SecondaryText
import compose.navigation.Hotkey
import jewel.getUnit
import org.xnap.commons.i18n.I18n

/**
 * Tooltip content: a translated label followed by the hotkey text, aligned by baseline.
 */
internal class SearchTooltipContent(
    private val i18n: I18n
) {
    @Composable
    internal operator fun BoxScope.invoke() {
        // Both children use alignByBaseline, which overrides the Top alignment, so their text
        // baselines line up even when their font sizes differ.
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // The end padding of getUnit(1) spaces the label away from the hotkey text.
            Text(
                i18n.tr(sourceKeys[3]),
                modifier = Modifier.alignByBaseline().padding(end = getUnit(1))
            )
            // Hotkey.stringify turns key 27 into its display text.
            SecondaryText(
                Hotkey.stringify(key = 27),
                modifier = Modifier.alignByBaseline(),
            )
        }
    }

    private companion object {
        private val sourceKeys: Array<String> = arrayOf("PT\u0006VN\u0013\u001D}\u0000b\u0006*.Zf\u001F4'QgW\"!\u0015lA$#\u0005kM0/\u0012kJ", "PT\u0006VN\u0013\u001D}\u0000b\u0006\n.Z~N#0\u0001f\u000B5%][J.!\u0018bK", "i\u000EgVO9\u0018P\u001Ak3\u001Da", "i\u000EgVO9\u0018P\u001Agv", "i\u000EgVO9\u0018P\u001Aje>\u0014x", "i\u000EgVO9\u0018P\u001Aje/\u0013p\u001F5", "i\u000EgVO9\u0018P\u001Aje)\u0018p\u001F4 @kI", "i\n|FB=\u001BS5{=\t|")
    }

}
