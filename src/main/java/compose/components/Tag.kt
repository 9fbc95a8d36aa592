/*
 * Models pieces of tagged text and picks the Tag implementation for a raw tag name, falling back
 * to plain text.
 */
package compose.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.buildAnnotatedString

// A piece of tagged text: plain text, a link or preformatted text.
interface Tag {
    val id: String
    val content: String
    val name: TagName

    @Composable
    fun annotate(builder: AnnotatedString.Builder, isHovered: Boolean)

    @Composable
    fun toAnnotatedString(isHovered: Boolean): AnnotatedString = buildAnnotatedString { annotate(this, isHovered) }

    companion object {
        /**
         * Compares against the lowercased enum names: "url" gives a link, "preformatted" a
         * preformatted tag, and any other name, unknown ones included, gives plain text.
         */
        fun fromRawName(rawName: String, id: String, content: String): Tag = when (TagName.entries.firstOrNull { it.rawName == rawName }) {
            TagName.Url -> LinkTag(id, content, true)
            TagName.Preformatted -> PreformattedTag(id, content)
            else -> TextTag(id, content)
        }
    }
}

enum class TagName {
    Text, Url, Preformatted;

    val rawName: String get() = name.lowercase()
}
