/*
 * Renders a Tag of kind Text by appending its content unstyled; isHovered changes nothing.
 */
package compose.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.text.AnnotatedString

internal class TextTag(
    override val id: String,
    override val content: String,
) : Tag {
    override val name: TagName
        get() = TagName.Text

    @Composable
    override fun annotate(builder: AnnotatedString.Builder, isHovered: Boolean) {
        builder.append(content)
    }
}
