/*
 * Renders a link button with a localized caption from the companion's string table. Clicking it
 * asks the OS integration manager to open the tool's full path. The table is filled once, in the
 * companion's init block. That block walks a packed string segment by segment, reading each
 * segment's length from the char before it, and decodes each piece with prepare and then decode.
 */
package compose.views.tools.installed.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import com.jetbrains.toolbox.OSIntegrationManager
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import compose.components.LinkButton
import org.xnap.commons.i18n.I18n

internal class OpenPathLinkContent(
    private val i18n: I18n,
    private val osIntegration: OSIntegrationManager,
    private val tool: ApplicationManagerModelLocalEntryModel
) {
    @Composable
    operator fun invoke(scope: RowScope) {
        // tool.fullPath is read inside onClick, at click time rather than during composition. The
        // path opened is therefore whatever the model holds when the user clicks.
        LinkButton(
            text = i18n.tr(strings[2]),
            onClick = { osIntegration.openPath(tool.fullPath) }
        )
    }

    companion object {
        private val strings = Array<String?>(3) { "" }

        /**
         * Position-based XOR: char i is XORed with key XOR mask[i % 7]. The array is modified in
         * place and the interned string is returned.
         */
        private fun decode(key: Int, input: CharArray): String {
            var index = 0
            while (index < input.size) {
                input[index] = (input[index].code xor (key xor
                        when (index % 7) {
                            0 -> 98
                            1 -> 12
                            2 -> 127
                            3 -> 22
                            4 -> 66
                            5 -> 95
                            else -> 31
                        })).toChar()
                ++index
            }
            return input.concatToString().intern()
        }

        /**
         * Adds one more XOR only when the segment is one char long, using the mask value for
         * position 6.
         */
        private fun prepare(value: CharArray): CharArray {
            return value.apply {
                if (size == 1)
                    this[0] = (this[0].code xor 31).toChar()
            }
        }

        // Decodes the encrypted string table: each segment is prefixed by its length.
        init {
            // count is the next slot to fill. Each decoded segment takes one slot, in the order it
            // appears in the data.
            var count = 0
            val data = ""
            var offset = -1
            var segmentLength = '\u0016'.code
            while (true) {
                offset++
                strings[count++] = decode(122, prepare(data.substring(offset, minOf(offset + segmentLength, data.length)).toCharArray()))
                // Moves offset onto the length char of the next segment, or past the end if this
                // was the last segment.
                offset += segmentLength
                if (offset >= data.length) break
                segmentLength = data[offset].code
            }
        }
    }

}
