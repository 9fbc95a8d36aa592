/*
 * Appends a preformatted tag's content to an annotated string in the secondary text color,
 * ignoring hover state.
 */
package compose.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle

import unnamed.SECONDARY_TEXT_COLOR

/**
 * A tag for preformatted content, rendered in the secondary text color.
 */
internal class PreformattedTag(
    override val id: String,
    override val content: String
) : Tag {
    override val name: TagName get() = TagName.Preformatted

    @Composable
    override fun annotate(builder: AnnotatedString.Builder, isHovered: Boolean) {
        builder.pushStyle(SpanStyle(color = SECONDARY_TEXT_COLOR.current))
        builder.append(content)
        // Popping ends the colored span, so text that other tags append afterward keeps the outer
        // style.
        builder.pop()
    }
}
