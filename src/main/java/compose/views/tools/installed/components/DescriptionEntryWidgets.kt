package compose.views.tools.installed.components

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.TooltipArea
import androidx.compose.foundation.layout.Column
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle

import compose.jewel.RichTooltip

import jewel.unit

// The widgets DescriptionEntryContent uses (it names them without imports, so they live in this package).

internal val QUARTER_PADDING = 0.25.unit

/** Theme colours as DescriptionEntryContent reads them, taken from the material colours. */
internal object JBTheme {
    /**
     * Nested objects give callers the path JBTheme.colors.compose.focusColor and
     * JBTheme.colors.control.background.
     */
    object colors {
        object compose {
            val focusColor: Color @Composable get() = MaterialTheme.colors.primary
        }

        object control {
            val background: Color @Composable get() = MaterialTheme.colors.background
        }
    }
}

/** Shows [text], drawing each part enclosed in `<tag>…</tag>` with the style [highlighting] gives for that tag. */
@Composable
internal fun HighlightedText(modifier: Modifier = Modifier, text: String, highlighting: Map<String, SpanStyle>) {
    // The backreference \1 makes the closing tag match the opening one. The lazy .*? ends at the
    // first matching close, and '.' does not cross line breaks. Example: "<b>x</b> y" gives "x" in
    // highlighting["b"], then " y" plain.
    val tagged = Regex("<(\\w+)>(.*?)</\\1>")
    Text(
        buildAnnotatedString {
            var last = 0
            for (match in tagged.findAll(text)) {
                append(text.substring(last, match.range.first))
                val style = highlighting[match.groupValues[1]]
                // For a tag with no style, the inner text is kept and the tags themselves are
                // dropped.
                if (style == null) append(match.groupValues[2]) else withStyle(style) { append(match.groupValues[2]) }
                last = match.range.last + 1
            }
            // The tail after the last match; with no match this is the whole text.
            append(text.substring(last))
        },
        modifier,
    )
}

/** How the trigger of an [AdditionalInfoTooltip] is drawn. */
internal enum class AdditionalInfoTooltipLinkStyle { AsText }

/** [clickableText], which shows [title] and [text] in a tooltip while hovered. */
@OptIn(ExperimentalFoundationApi::class)
@Composable
internal fun AdditionalInfoTooltip(
    title: String,
    text: String,
    additionalInfoTooltipLinkStyle: AdditionalInfoTooltipLinkStyle,
    clickableText: String,
) {
    // The trigger text has no click handler; the tooltip appears on hover.
    TooltipArea(
        tooltip = {
            RichTooltip {
                Column {
                    Text(title, fontWeight = FontWeight.SemiBold)
                    Text(text)
                }
            }
        },
    ) {
        when (additionalInfoTooltipLinkStyle) {
            AdditionalInfoTooltipLinkStyle.AsText -> Text(clickableText, color = MaterialTheme.colors.secondary)
        }
    }
}
