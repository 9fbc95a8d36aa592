/*
 * Renders a top-aligned column with a semibold translated heading, a half-unit spacer and a
 * description read from a shared mutable reference. The heading's translation key is looked up by
 * index in a string table. The companion builds that table once, when the class loads, by cutting
 * encoded blocks into length-prefixed chunks and XOR-decoding each chunk.
 */
package compose.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import jewel.getUnit
import kotlin.jvm.internal.Ref
import org.xnap.commons.i18n.I18n

/**
 * descriptionText is an ObjectRef, so its element is read each time the content composes rather
 * than being fixed when the instance is built.
 */
internal class ManuallyInstalledToolContent(
    private val i18n: I18n,
    private val descriptionText: Ref.ObjectRef<String>
) {
    @Composable
    operator fun invoke(scope: RowScope): Unit {
        Column(
            modifier = Modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Entry 2 of the decoded table goes through i18n.tr, so it serves as a translation key
            // rather than as display text.
            Text(
                text = i18n.tr(strings[2]),
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.subtitle1
            )
            Spacer(modifier = Modifier.height(0.5.getUnit()))
            Text(descriptionText.element)
        }
    }

    private companion object {
        // String table decoded when the class is loaded
        val strings: Array<String?> = decodeTable()

        /**
         * Two encoded blocks are read in turn, each with its own first chunk length and key.
         * Inside a block, the character just after each chunk gives the length of the next chunk,
         * and the decoded chunks fill the table slots in order.
         */
        fun decodeTable(): Array<String?> {
            val table = Array<String?>(8) { "" }
            var count = 0
            var source = ""
            var length = source.length
            var chunk = 'J'.code
            var offset = -1
            var key = 58
            var second = false
            while (true) {
                offset++
                table[count++] = decode(key, toChars(source.substring(offset, minOf(offset + chunk, source.length))))
                offset += chunk
                if (offset < length) {
                    chunk = source[offset].code
                    continue
                }
                // When the first block runs out, the state is reset for the second block with
                // chunk 0x1c and key 22. The flag ends the loop once that second block also runs
                // out.
                if (second) {
                    break
                }
                // Continue with the second encoded block
                source = ""
                length = source.length
                chunk = 0x1c
                offset = -1
                key = 22
                second = true
            }
            return table
        }

        /**
         * Only a one-character chunk gets this extra XOR with 0x27, applied before the shared
         * decode step.
         */
        fun toChars(s: String): CharArray {
            val chars = s.toCharArray()
            if (chars.size == 1) {
                chars[0] = (chars[0].code xor 0x27).toChar()
            }
            return chars
        }

        /**
         * Each character is XORed with key xor a mask picked by index mod 7, and positions 5 and 6
         * share 39. For example, with key 58 at index 0 the mask is 9, so the character is XORed
         * with 51. Index 7 wraps back to mask 9.
         */
        fun decode(key: Int, chars: CharArray): String {
            for (index in chars.indices) {
                val mask = when (index % 7) {
                    0 -> 9
                    1 -> 126
                    2 -> 110
                    3 -> 69
                    4 -> 22
                    5 -> 39
                    else -> 39
                }
                chars[index] = (chars[index].code xor (key xor mask)).toChar()
            }
            // intern returns the pooled instance, so equal decoded strings end up as one shared
            // object.
            return String(chars).intern()
        }
    }
}
