/*
 * Renders a string containing bracket-delimited tags as styled text. TaggedText splits the input
 * into Tag pieces with extractNextTag, joins their annotated forms and shows them in a Text. That
 * Text's layout result is kept in state so the tap and move handlers can map pointer positions to
 * string annotations through getAnnotationAtOffset. Move events store the id of the tag under the
 * pointer, which restyles that tag on the next composition, and switch the cursor to a hand over
 * annotations matching TagName.Url.rawName. Literal strings come from XOR-masked tables that are
 * unmasked at load or on first use.
 */
@file:OptIn(androidx.compose.ui.ExperimentalComposeUiApi::class)

package compose.components

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.material.Icon
import androidx.compose.material.LocalContentAlpha
import androidx.compose.material.LocalContentColor
import androidx.compose.material.LocalTextStyle
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerIconDefaults
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.input.pointer.pointerMoveFilter
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.Placeholder
import androidx.compose.ui.text.PlaceholderVerticalAlign
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jetbrains.toolbox.demo.LocalI18n
import compose.jewel.cursor
import jewel.icons.Icon as JewelIcon
import jewel.icons.icon.ExternalLink
import unnamed.LINK_HOVER_COLOR

// Strings of this file are stored masked and unmasked when they are first needed.
private val stringTable: List<String> =
    unpackStrings("", '%'.code, 69, 0x1d, intArrayOf(96, 57, 75, 13, 106, 67, 29)) +
        unpackStrings("", 4, 88, 0x1d, intArrayOf(96, 57, 75, 13, 106, 67, 29))

/**
 * Being lazy, these tables are unpacked on first access rather than when the file loads.
 */
private val pointerMoveStrings: List<String> by lazy {
    unpackStrings("", 5, 78, 0x5d, intArrayOf(19, 47, 119, 53, 100, 61, 93))
}

private val externalLinkIconStrings: List<String> by lazy {
    unpackStrings("", 0x1c, 117, 0x3e, intArrayOf(85, 74, 100, 87, 2, 119, 62))
}

// Each chunk is preceded by its length, except the first one whose length is given.
private fun unpackStrings(
    packed: String,
    firstLength: Int,
    key: Int,
    singleCharMask: Int,
    pattern: IntArray
): List<String> {
    // Empty input yields a fixed list of 14 empty strings instead of being parsed.
    if (packed.isEmpty()) return List(14) { "" }
    val strings = mutableListOf<String>()
    var chunkLength = firstLength
    // Starting at -1 lets the increment at the top of the loop land on 0 for the first chunk and
    // skip the length character before each later chunk. For example, with firstLength 3 and
    // packed "abc", a char of code 2, then "de", the chunks are "abc" and "de", and the loop ends
    // at position 6.
    var position = -1
    while (true) {
        position++
        strings.add(unmask(key, toMaskedChars(packed.substring(position, position + chunkLength), singleCharMask), pattern))
        position += chunkLength
        if (position >= packed.length) break
        chunkLength = packed[position].code
    }
    return strings
}

private fun toMaskedChars(chunk: String, singleCharMask: Int): CharArray {
    val chars = chunk.toCharArray()
    // Only single-character chunks get this extra XOR before the shared unmasking step.
    if (chars.size == 1) {
        chars[0] = (chars[0].code xor singleCharMask).toChar()
    }
    return chars
}

private fun unmask(key: Int, chars: CharArray, pattern: IntArray): String {
    for (index in chars.indices) {
        // Each character is XORed with key XOR pattern[index % 7], so pattern must hold at least
        // seven entries.
        chars[index] = (chars[index].code xor (key xor pattern[index % 7])).toChar()
    }
    return String(chars).intern()
}

@Composable
public fun TaggedText(
    text: String,
    modifier: Modifier = Modifier,
    onLinkClick: ((String) -> Unit)? = null,
    inlineIcons: Map<String, @Composable (Modifier) -> Unit> = emptyMap()
) {
    // The early return happens before any state is remembered.
    if (text.isEmpty()) {
        Text("")
        return // nothing to do
    }

    // Holds the id of the tag under the pointer, or an empty string when there is none. It is
    // compared with each Tag id while the annotated string is built.
    val hoveredTagIdState = remember { mutableStateOf("") }
    val cursor = remember { mutableStateOf(PointerIconDefaults.Default) }

    val textLayout: MutableState<TextLayoutResult?> = remember { mutableStateOf(null) }

    // parse tags
    var toProcess = text
    val foundTags = mutableListOf<Tag>()
    // Each pass removes one piece from the front of the remainder and stores it. Its id is a fixed
    // prefix plus the number of pieces found so far, so ids are 0-based and unique within one
    // call.
    do {
        val tagId = getTagId(foundTags.size)
        toProcess = extractNextTag(toProcess, tagId, foundTags)
    } while (toProcess.isNotEmpty())

    val annotatedText = buildAnnotatedString {
        // The string is rebuilt on each composition, so a change to the hovered id restyles the
        // matching tag.
        foundTags.forEach { append(it.toAnnotatedString(it.id == hoveredTagIdState.value)) }
    }

    // The font size number is used both as dp for the icon's size and as sp for its placeholder,
    // so both match the text size.
    val inlineTextSize = LocalTextStyle.current.fontSize.value
    val inlineIconModifier = Modifier.offset(y = 0.5.dp).size(inlineTextSize.dp)
    val inlineExternalIconModifier = inlineIconModifier.offset(-1.dp, 0.5.dp)

    // Because remember has no keys, this map is built on the first composition only. Later changes
    // to inlineIcons or to the font size are not picked up.
    val inlineTextContent = remember {
        mutableStateMapOf(
            *inlineIcons.map { inlineIcon ->
                inlineIcon.key to IconContent(inlineTextSize) { inlineIcon.value(inlineIconModifier) }
            }.toTypedArray(),
            stringTable[4] to IconContent(inlineTextSize) {
                ExternalLinkIcon(MaterialTheme.colors.secondary, inlineExternalIconModifier)
            },
            stringTable[1] to IconContent(inlineTextSize) {
                // This variant uses LINK_HOVER_COLOR, while the entry above uses the theme's
                // secondary color.
                ExternalLinkIcon(LINK_HOVER_COLOR.current(), inlineExternalIconModifier)
            }
        )
    }

    val clickableMod = Modifier.cursor(cursor.value).then(modifier)
        .let {
            if (onLinkClick == null) it
            else it.pointerInput(text) {
                detectTapGestures { position ->
                    val hoveredTag = textLayout.value ?: return@detectTapGestures
                    annotatedText.getAnnotationAtOffset(hoveredTag, position, TagName.Url.rawName)?.let {
                        onLinkClick(it.item)
                    }
                }
            }
        }

    val hoverModifier = clickableMod.pointerMoveFilter(
        onMove = {
            val tag = textLayout.value ?: return@pointerMoveFilter false.also {
                hoveredTagIdState.value = ""
                cursor.value = PointerIconDefaults.Default
            }
            hoveredTagIdState.value = annotatedText.getAnnotationAtOffset(tag, it, pointerMoveStrings[0])?.item ?: ""

            // handle pointer cursor
            cursor.value = when (annotatedText.getAnnotationAtOffset(tag, it, pointerMoveStrings[1])?.item) {
                // Only an annotation whose item equals TagName.Url.rawName gives the hand cursor.
                // Returning false leaves the event unconsumed.
                TagName.Url.rawName -> PointerIconDefaults.Hand
                else -> PointerIconDefaults.Default
            }

            return@pointerMoveFilter false
        },
        onExit = {
            hoveredTagIdState.value = ""
            false
        }
    )

    // Storing the layout in onTextLayout is what gives both pointer handlers their offset mapping.
    Text(
        annotatedText,
        modifier = hoverModifier,
        onTextLayout = { textLayout.value = it },
        inlineContent = inlineTextContent
    )
}

@Composable
private fun ExternalLinkIcon(color: Color, modifier: Modifier = Modifier) {
    // Supplying both the color and its alpha makes Icon draw in exactly this color.
    CompositionLocalProvider(
        LocalContentColor provides color,
        LocalContentAlpha provides color.alpha
    ) {
        Icon(
            JewelIcon.ExternalLink,
            contentDescription = LocalI18n.current.tr(externalLinkIconStrings[1]),
            modifier = modifier
        )
    }
}

/**
 * Builds a square placeholder of size sp on each side, centered vertically on the text line.
 */
private fun IconContent(size: Float, icon: @Composable () -> Unit): InlineTextContent = InlineTextContent(
    Placeholder(size.sp, size.sp, PlaceholderVerticalAlign.TextCenter)
) {
    icon()
}

private fun getTagId(seed: Int): String = "${stringTable[10]}$seed"

private fun extractNextTag(taggedString: String, nextTagId: String, tagStorage: MutableList<Tag>): String =
    if (taggedString[0] == '[') {
        val rawTagName = taggedString.substringAfter("").substringBefore("")
        val openTag = "$rawTagName"

        val innerTagText = taggedString
            .substringAfter(openTag)
            .substringBefore("${stringTable[13]}$rawTagName")

        tagStorage.add(
            Tag.fromRawName(
                rawTagName,
                nextTagId,
                innerTagText
            )
        )

        // Drops the whole tag: the name counted twice, five delimiter characters, and the inner
        // text. For example, a 3-character name with 5 characters inside removes 16 characters.
        taggedString.substring(
            2 * rawTagName.length +
                5 +
                innerTagText.length
        )
    } else {
        // Plain text runs up to the next '['. The remainder therefore starts at that bracket, or
        // is empty when there is none.
        TextTag(nextTagId, taggedString.substringBefore('[')).also {
            tagStorage.add(it)
        }.let {
            taggedString.substring(it.content.length)
        }
    }

/**
 * Maps the pointer position to a character offset and returns the first annotation with the given
 * tag covering that offset, or null.
 */
internal fun AnnotatedString.getAnnotationAtOffset(
    layoutResult: TextLayoutResult, pos: Offset, annotationTag: String
): AnnotatedString.Range<String>? =
    layoutResult.getOffsetForPosition(pos)
        .let { getStringAnnotations(it, it) }
        .firstOrNull { it.tag == annotationTag }
