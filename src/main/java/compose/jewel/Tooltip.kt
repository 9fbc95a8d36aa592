/*
 * Builds tooltip content: RichTooltip is the shared frame, putting any content in a small rounded,
 * elevated Surface with body1 as the default text style. TextTooltip puts a plain string in that
 * frame. The TooltipArea overload attaches it to hovered content, and HotkeyTooltip shows an
 * optional label beside hotkeys. The file-wide opt-in covers the experimental foundation
 * TooltipArea.
 */
@file:OptIn(androidx.compose.foundation.ExperimentalFoundationApi::class)

package compose.jewel

import androidx.compose.foundation.TooltipArea
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.LocalTextStyle
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import compose.components.decorations.SecondaryText
import compose.navigation.Hotkey

import jewel.getUnit

@Composable
fun RichTooltip(
    content: @Composable BoxScope.() -> Unit
) {
    CompositionLocalProvider(
        LocalTextStyle provides MaterialTheme.typography.body1,
    ) {
        Surface(
            shape = RoundedCornerShape(2.dp),
            elevation = getUnit(0.5),
        ) {
            Box {
                content.invoke(this)
            }
        }
    }
}

@Composable
fun TextTooltip(text: String) {
    RichTooltip {
        Text(text = text)
    }
}

@Composable
fun TooltipArea(tooltipText: String, content: @Composable () -> Unit) {
    // Named arguments tooltip and content match only the foundation TooltipArea, so this calls
    // that and does not recurse.
    TooltipArea(
        tooltip = {
            TextTooltip(text = tooltipText)
        },
        content = content,
    )
}

@Composable
fun HotkeyTooltip(tooltip: String?, vararg hotkeys: Hotkey) {
    RichTooltip {
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            // With a null label only the hotkeys show, and no trailing padding is left.
            if (tooltip != null) {
                Text(
                    text = tooltip,
                    modifier = Modifier
                        .alignByBaseline()
                        .padding(end = getUnit(1))
                )
            }

            // Hotkeys are joined by their toString with no separator; with none given, the text is
            // empty but still laid out.
            SecondaryText(
                text = hotkeys.joinToString(
                    separator = "",
                    transform = { it.toString() }
                ),
                modifier = Modifier.alignByBaseline(),
            )
        }
    }
}
