/*
 * Renders a project's title through ItemTitle and shows an icon when isClonedFromSpace reports
 * that this one project matches the given Space instance domains. The icon's description is a
 * translated text from a companion table that is built once, on first use, by cutting a packed
 * string into length-prefixed chunks and XOR-decoding each chunk.
 */
package compose.components

import androidx.compose.runtime.Composable
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelProjectEntry
import compose.components.layout.ItemTitle
import org.xnap.commons.i18n.I18n

/**
 * Shows the title of a project entry, marked when the project was cloned from Space.
 */
class ProjectsListItemTitleLambda(
    private val project: ApplicationManagerModelProjectEntry,
    private val spaceInstanceDomains: List<String?>,
    private val i18n: I18n,
) {
    @Composable
    operator fun invoke(name: String) {
        ItemTitle(
            title = name,
            displayIcon = isClonedFromSpace(listOf(project), spaceInstanceDomains, VcsSpaceDomain),
            iconDescription = i18n.tr(strings[1]),
            iconContent = titleSpaceIconContent,
        )
    }
    private companion object {
        // length-prefixed encoded strings, decoded once
        private val strings: Array<String> = run {
            val result = Array(2) { "" }
            var count = 0
            val packed = ""
            val length = packed.length
            // The first chunk's length comes from this constant; each later length is the code of
            // the character just before that chunk, which the offset++ at the loop top steps over.
            var chunkLength = '\u0004'.code
            var offset = -1
            while (true) {
                offset++
                result[count++] = decode(122, toChars(packed.substring(offset, minOf(offset + chunkLength, packed.length))))
                offset += chunkLength
                if (offset >= length) break
                chunkLength = packed[offset].code
            }
            result
        }

        private fun toChars(s: String): CharArray {
            val chars = s.toCharArray()
            // A one-character chunk gets this extra XOR before the shared decode step.
            if (chars.size == 1) {
                chars[0] = (chars[0].code xor 0x1c).toChar()
            }
            return chars
        }

        private fun decode(key: Int, chars: CharArray): String {
            for (i in chars.indices) {
                val mask = when (i % 7) {
                    0 -> 28
                    1 -> 67
                    2 -> 105
                    3 -> 55
                    4 -> 99
                    5 -> 81
                    else -> 28
                }
                // Character i is XORed with key xor mask, where the mask cycles through seven
                // values by position (i % 7).
                chars[i] = (chars[i].code xor (key xor mask)).toChar()
            }
            return String(chars).intern()
        }
    }
}
