/*
 * Renders the old-builds row of the tools settings: a link button that opens a dialog through a
 * shared flag, a small spacer, and the disk space used by old builds as a readable size. The size
 * is read from State during composition, so the text updates when disk usage changes. The button
 * label comes from a string table that the companion object builds once.
 */
package compose.views.settings.components

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.jetbrains.toolbox.datamodel.DiskUsage
import com.jetbrains.toolbox.humanFileSize

import compose.components.LinkButton
import compose.components.decorations.SecondaryText

import jewel.getUnit

import org.xnap.commons.i18n.I18n

/**
 * Implements the composable function type itself, so an instance can be passed directly as
 * animated-visibility content.
 */
internal class ToolsSectionOldBuildsContent(
    private val i18n: I18n,
    private val dialogState: MutableState<Boolean>,
    private val diskUsage: State<DiskUsage>,
) : @Composable (AnimatedVisibilityScope) -> Unit {
    @Composable
    override fun invoke(scope: AnimatedVisibilityScope) {
        Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
            // Keying remember on dialogState means the action is only rebuilt when a different
            // state object is passed in.
            LinkButton(i18n.tr(strings[1]), remember(dialogState) { DialogOpenAction(dialogState) })
            androidx.compose.foundation.layout.Spacer(Modifier.width(getUnit(0.75)))
            SecondaryText(humanFileSize(diskUsage.value.oldBuildsBytes, 1))
        }
    }

    private companion object {
        // String table unpacked from two length-prefixed segments when the class is initialized
        val strings: Array<String> = buildList {
            unpack("", 24, 35, this)
            unpack("", 50, 4, this)
        }.toTypedArray()

        private fun unpack(packed: String, firstLength: Int, key: Int, out: MutableList<String>) {
            var length = firstLength
            var index = 0
            while (true) {
                // minOf trims the last chunk so that a length running past the end does not throw.
                out += decode(key, prepare(packed.substring(index, minOf(index + length, packed.length))))
                index += length
                if (index >= packed.length) return
                length = packed[index].code
                index++
            }
        }

        private fun prepare(chunk: String): CharArray {
            val chars = chunk.toCharArray()
            // Single-character chunks get an extra XOR with 0x78 before the shared decode step.
            if (chars.size == 1) {
                chars[0] = (chars[0].code xor 0x78).toChar()
            }
            return chars
        }

        private fun decode(key: Int, chars: CharArray): String {
            for (i in chars.indices) {
                // The mask repeats every seven positions. At i = 8 the mask is 5, so with key 35
                // the character is XORed with 35 xor 5 = 38.
                val mask = when (i % 7) {
                    0 -> 116
                    1 -> 5
                    2 -> 10
                    3 -> 30
                    4 -> 100
                    5 -> 97
                    else -> 120
                }
                chars[i] = (chars[i].code xor (key xor mask)).toChar()
            }
            return String(chars).intern()
        }
    }
}
