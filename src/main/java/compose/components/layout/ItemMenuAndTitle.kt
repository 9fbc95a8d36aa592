/*
 * Provides two list-item composables: a dropdown menu with a swappable anchor, and a title line
 * drawn as one annotated text. The title string is built first and then passed to Text with the
 * inline-content map, so any icon placeholder in the string is drawn from that map.
 */
package compose.components.layout

import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.foundation.text.appendInlineContent
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import compose.components.MoreIcon
import compose.components.MoreIconHoverIndication
import jewel.Dropdown
import jewel.DropdownItem
import unnamed.SECONDARY_TEXT_COLOR

/**
 * Passes items and callbacks to Dropdown unchanged; the tooltip reaches only the anchor.
 */
@Composable
fun <T : Any> ItemMenu(
        tooltip: String,
        items: List<DropdownItem<T>>,
        onClose: (() -> Unit) = {},
        onOpen: (() -> Unit) = {},
        onItemClick: (T) -> Unit,
        anchorContent: (@Composable (String) -> Unit)? = null) {

    Dropdown(
            items,
            onItemClick,
            onClose,
            onOpen,
            indication = MoreIconHoverIndication(),
            content = {
                // Falls back to the default "more" icon when no anchor is supplied
                if (anchorContent == null) MoreIcon(tooltip) else anchorContent(tooltip)
            }
    )
}

@Composable
fun ItemTitle(
        title: String,
        description: String? = null,
        displayIcon: Boolean = false,
        iconDescription: String? = null,
        iconContent: Map<String, InlineTextContent> = mapOf(),
) {

    val annotatedString = buildAnnotatedString {
        append(title)
        if (description != null) {
            // The style covers only the description, so the title keeps Text's default style.
            pushStyle(MaterialTheme.typography.body2.copy(
                    color = SECONDARY_TEXT_COLOR.current(),
                    fontWeight = FontWeight.W400).toSpanStyle())
            // The leading space separates the parts: "Name" and "v2" give "Name v2".
            append(" $description")
            pop()
        }

        if (displayIcon) {
            // Throws IllegalArgumentException if the icon is requested without a non-empty
            // description, which becomes its alternate text.
            require(!iconDescription.isNullOrEmpty())
            { strings[26] }
            // The icon shows only if iconContent has an entry under this same id.
            appendInlineContent(strings[8], alternateText = iconDescription)
        }
    }

    Text(
            text = annotatedString,
            inlineContent = iconContent
    )
}

// String table, set up by the class initializer.
private var strings: Array<String> = Array(27) { "" }
