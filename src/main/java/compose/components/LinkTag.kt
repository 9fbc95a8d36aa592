/*
 * Builds a clickable link inside an AnnotatedString from content split on '|' into a url and a
 * visible label. The url is added as a string annotation, and the label gets a color that depends
 * on hover. External links also get a non-breaking space and an inline icon id. The companion
 * builds a lookup table of strings once, and annotate and the public ids read from it.
 */
package compose.components

import androidx.compose.foundation.text.appendInlineContent
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import unnamed.LINK_HOVER_COLOR

internal class LinkTag(
    override val id: String,
    override val content: String,
    val external: Boolean
) : Tag {
    override val name: TagName
        get() = TagName.Url

    @Composable
    override fun annotate(builder: AnnotatedString.Builder, isHovered: Boolean) {
        // Content "a|b|c" gives url "a" and text "b", and anything after that is ignored; content
        // with no '|' shows the url itself.
        val parts = content.split('|')
        val url = parts[0]
        val text = if (parts.size > 1) parts[1] else url

        // The annotation is pushed first so it also covers the icon, and the two pops at the end
        // close the style and then the annotation.
        builder.pushStringAnnotation(strings[0], url)
        builder.pushStyle(SpanStyle(color = if (isHovered) LINK_HOVER_COLOR.current else MaterialTheme.colors.secondary))
        builder.append(text)

        if (external) {
            // The non-breaking space keeps the icon on the same line as the last word.
            builder.append('\u00A0')

            builder.appendInlineContent(if (isHovered) strings[1] else strings[5])
        }
        builder.pop()
        builder.pop()
    }

    companion object {
        /**
         * This is declared before the ids below, because companion initializers run in order and
         * those ids index into this table.
         */
        private val strings: Array<String> = decodeStrings()

        @JvmField
        val URL_ANNOTATION_TAG: String = strings[8]

        @JvmField
        val EXTERNAL_LINK_CONTENT_ID: String = strings[4]

        @JvmField
        val EXTERNAL_LINK_HOVERED_CONTENT_ID: String = strings[6]

        // Each packed segment holds a 3-char first chunk, then chunks prefixed by their length char.
        @Suppress("UNCHECKED_CAST")
        private fun decodeStrings(): Array<String> {
            // Every chunk from both segments fills the next slot, so more than 10 chunks in total
            // would overflow this array.
            val result = Array<String?>(10) { "" }
            var count = 0
            for ((key, data) in listOf(106 to "", 73 to "")) {
                var index = 0
                var length = 3
                while (true) {
                    result[count++] = decode(key, unmask(data.substring(index, minOf(index + length, data.length))))
                    index += length
                    if (index >= data.length) {
                        break
                    }
                    // The next chunk's length is the char code of this prefix char, and index then
                    // skips past that char.
                    length = data[index].code
                    index++
                }
            }
            return result as Array<String>
        }

        private fun unmask(chunk: String): CharArray {
            val chars = chunk.toCharArray()
            if (chars.size == 1) {
                chars[0] = (chars[0].code xor 0x4b).toChar()
            }
            return chars
        }

        private fun decode(key: Int, chars: CharArray): String {
            for (i in chars.indices) {
                // The salt repeats every 7 chars; for key 106 at i=8, the salt is 47 and the mask
                // is 106 xor 47 = 69.
                val salt = when (i % 7) {
                    0 -> 68
                    1 -> 47
                    2 -> 117
                    3 -> 46
                    4 -> 13
                    5 -> 121
                    else -> 75
                }
                chars[i] = (chars[i].code xor (key xor salt)).toChar()
            }
            return String(chars).intern()
        }
    }
}
