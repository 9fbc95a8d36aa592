/*
 * Turns a pointer offset on rendered annotated text into a link callback. It reads the latest
 * layout from shared mutable state, finds the annotation under that offset carrying the
 * companion's link tag, and passes that annotation's item to onLinkClick. A click made while no
 * layout is stored, or one that misses a tagged span, does nothing.
 */
package compose.components

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextLayoutResult

internal class TaggedTextLinkHandler(
    private val textLayout: MutableState<TextLayoutResult?>,
    private val annotatedText: AnnotatedString,
    private val onLinkClick: (String) -> Unit,
) : (Offset) -> Unit {

    override fun invoke(offset: Offset) {
        // A null value means no layout has been stored yet, so the click is dropped.
        val layoutResult = textLayout.value ?: return
        val annotation = annotatedText.getAnnotationAtOffset(
            layoutResult,
            offset,
            linkTag,
        ) ?: return
        onLinkClick(annotation.item)
    }

    private companion object {
        // Annotation tag of the links, kept encoded and decoded once on class load
        val linkTag: String = decode(34, decodeChars(""))

        private fun decodeChars(value: String): CharArray {
            val chars = value.toCharArray()
            // Only a one-character array is changed here; any other length, including empty,
            // passes through unchanged.
            if (chars.size == 1) {
                chars[0] = (chars[0].code xor 0x53).toChar()
            }
            return chars
        }

        private fun decode(seed: Int, chars: CharArray): String {
            for (index in chars.indices) {
                // The key cycles with period seven, so index 7 reuses the key for index 0; each
                // char is XORed with seed XOR key.
                val key = when (index % 7) {
                    0 -> 79
                    1 -> 120
                    2 -> 38
                    3 -> 51
                    4 -> 15
                    5 -> 49
                    else -> 83
                }
                chars[index] = (chars[index].code xor (seed xor key)).toChar()
            }
            return String(chars).intern()
        }
    }
}
