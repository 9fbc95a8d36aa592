/*
 * Renders a small subset of HTML with Compose. Jsoup parses the string once per value; Container
 * splits the body's nodes into block elements and runs of inline nodes, and draws blocks through
 * the Elements helpers or by recursing. Each inline run becomes one AnnotatedString built by
 * appendNode, with links marked by a URL annotation and followed by an external-link icon. Content
 * keeps the last text layout so that a tap position can be mapped back to a link annotation.
 */
package compose.jewel

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.foundation.text.appendInlineContent
import androidx.compose.material.LocalTextStyle
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.Placeholder
import androidx.compose.ui.text.PlaceholderVerticalAlign
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import com.jetbrains.toolbox.demo.LocalOsIntegration
import jewel.ExternalLinkIcon
import jewel.unit
import org.jsoup.Jsoup
import org.jsoup.nodes.Element
import org.jsoup.nodes.Node
import org.jsoup.nodes.TextNode

private const val URL_TAG = "url"
private const val EXTERNAL_ICON_ID = "externalIcon"
/**
 * Elements that start a group of their own; every other element is treated as inline text.
 */
private val blockTags = setOf("h1", "h2", "h3", "h4", "h5", "h6", "p", "div", "ul", "ol", "li", "img", "pre", "blockquote", "table", "hr")

// Renders the HTML of a feed entry: headers, paragraphs, lists, images and inline text with links.
@Composable
fun SimpleHtmlView(html: String, modifier: Modifier = Modifier) {
    // Parsed only when html changes, not on every recomposition.
    val body = remember(html) { Jsoup.parse(html).body() }
    CompositionLocalProvider(LocalTextStyle provides MaterialTheme.typography.body2) {
        Column(modifier, Arrangement.Top, Alignment.Start) { Container(body.childNodes()) }
    }
}

// Block elements one below the other; each run of inline nodes as one text.
@Composable
internal fun Container(nodes: List<Node>) {
    val style = LocalTextStyle.current
    for (group in groupNodes(nodes)) {
        if (!group.isBlock) {
            Content(group.nodes, style)
            continue
        }
        // groupNodes puts exactly one Element in each block group, so this cast holds.
        val element = group.nodes.first() as Element
        // Block tags without a case here (div, ul, ol, pre, blockquote, table, hr) render their
        // children in a nested column.
        when (val tag = element.tagName()) {
            "h1", "h2", "h3", "h4", "h5", "h6" -> {
                // The level comes from the tag's digit and scales the font by 1.7 − 0.1 × level,
                // so h1 is 1.6 times the body size and h6 is 1.1 times.
                val level = tag[1].digitToInt()
                Elements.Header(level, element.childNodes(), style.copy(fontWeight = FontWeight.Bold, fontSize = style.fontSize * (1.7f - 0.1f * level)))
            }
            "p" -> Elements.Paragraph(element.childNodes(), style)
            "li" -> Elements.Li(element.childNodes(), style)
            "img" -> Elements.Img(element)
            else -> Column { Container(element.childNodes()) }
        }
    }
}

/**
 * Collects consecutive inline nodes into one run and closes the run at each block element. A run
 * made only of blank text is dropped, and nodes that are neither text nor elements are ignored.
 * For example, [" ", p, "a", b] gives [block p, inline ["a", b]].
 */
private fun groupNodes(nodes: List<Node>): List<NodeGroup> {
    val groups = mutableListOf<NodeGroup>()
    var inline = mutableListOf<Node>()
    for (node in nodes) {
        if (node is Element && node.tagName() in blockTags) {
            if (inline.any { it !is TextNode || !it.isBlank }) groups += NodeGroup(false, inline)
            inline = mutableListOf()
            groups += NodeGroup(true, listOf(node))
        } else if (node is TextNode || node is Element) {
            inline += node
        }
    }
    if (inline.any { it !is TextNode || !it.isBlank }) groups += NodeGroup(false, inline)
    return groups
}

// Inline nodes as one text; a click on a link opens it.
@Composable
internal fun Content(nodes: List<Node>, style: TextStyle, modifier: Modifier = Modifier) {
    val linkColor = MaterialTheme.colors.secondary
    // Rebuilt only when the nodes or the link colour change.
    val text = remember(nodes, linkColor) { buildAnnotatedString { nodes.forEach { appendNode(it, linkColor) } } }
    // Filled by onTextLayout, so the tap handler can turn a pointer position into a character
    // offset.
    val layoutResult = remember { mutableStateOf<TextLayoutResult?>(null) }
    val osIntegration = LocalOsIntegration.current
    // The icon placeholder is square and as tall as the font size.
    val iconSize = style.fontSize
    Text(
        text,
        modifier.pointerInput(text) { detectTapGestures(onTap = ContentLinkClickHandler(layoutResult, text, osIntegration)) },
        style = style,
        inlineContent = mapOf(
            EXTERNAL_ICON_ID to InlineTextContent(Placeholder(iconSize, iconSize, PlaceholderVerticalAlign.TextCenter)) { firstExternalIconContent() }
        ),
        onTextLayout = { layoutResult.value = it },
    )
}

private fun AnnotatedString.Builder.appendNode(node: Node, linkColor: Color) {
    if (node is TextNode) {
        append(node.text())
        return
    }
    if (node !is Element) return
    val children = { node.childNodes().forEach { appendNode(it, linkColor) } }
    when (node.tagName()) {
        "br" -> append('\n')
        "a" -> {
            // The URL annotation is pushed before the link text and popped after the icon, so a
            // tap on either one finds the same href.
            pushStringAnnotation(URL_TAG, node.attr("href"))
            withStyle(SpanStyle(color = linkColor)) { children() }
            appendInlineContent(EXTERNAL_ICON_ID)
            pop()
        }
        "b", "strong" -> withStyle(SpanStyle(fontWeight = FontWeight.Bold)) { children() }
        "i", "em" -> withStyle(SpanStyle(fontStyle = FontStyle.Italic)) { children() }
        "code" -> withStyle(SpanStyle(fontFamily = FontFamily.Monospace)) { children() }
        else -> children()
    }
}

/**
 * Takes the character under the position and returns the first URL annotation covering it, or null
 * when the tap is not on a link.
 */
internal fun AnnotatedString.getAnnotationAtOffset(layoutResult: TextLayoutResult, pos: Offset): AnnotatedString.Range<String>? =
    layoutResult.getOffsetForPosition(pos).let { getStringAnnotations(URL_TAG, it, it).firstOrNull() }

@Composable
internal fun ExternalIconContent() = ExternalLinkIcon()
