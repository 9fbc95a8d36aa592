/*
 * Draws a primary button with end padding of half a layout unit that calls the supplied
 * updateApplication callback when pressed. Its label is entry 0 of a table decoded once when the
 * class loads, using the same chunking, unmask and decode steps as the install button but with
 * different constants.
 */
package compose.components

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import jewel.Button
import jewel.getUnit

import org.xnap.commons.i18n.I18n

class UpdateToolButton(
    private val i18n: I18n,
    private val updateApplication: Function0<Unit>
) : @Composable () -> Unit {

    @Composable
    override operator fun invoke() {
        // The callback is passed straight to Button, so a press runs updateApplication directly
        // with no logging or coroutine launch of its own.
        Button(i18n.tr(labels[0]), updateApplication, Modifier.padding(end = getUnit(0.5)), primary = true)
    }

    companion object {
        private val labels: Array<String?>

        // The labels are stored encoded and decoded once when the class is loaded.
        init {
            val decoded = Array<String?>(2) { "" }
            var count = 0
            val packed = ""
            val length = packed.length
            // The first chunk's length is fixed here. Each later chunk's length is read from the
            // character that precedes it.
            var chunkLength = '\u0006'.code
            var offset = -1
            while (true) {
                offset++
                decoded[count++] = decode(94, unmask(packed.substring(offset, minOf(offset + chunkLength, packed.length))))
                offset += chunkLength
                if (offset >= length) {
                    break
                }
                chunkLength = packed[offset].code
            }
            labels = decoded
        }

        /**
         * Only a one-character chunk is changed here, by XOR with a fixed value. Longer chunks are
         * returned unchanged.
         */
        private fun unmask(text: String): CharArray {
            val chars = text.toCharArray()
            if (chars.size == 1) {
                chars[0] = (chars[0].code xor 0x1d).toChar()
            }
            return chars
        }

        /**
         * Each character is XORed with key XOR a position-based mask cycling through seven values,
         * and the resulting string is interned.
         */
        private fun decode(key: Int, chars: CharArray): String {
            for (index in chars.indices) {
                val mask = when (index % 7) {
                    0 -> 26
                    1 -> 126
                    2 -> 77
                    3 -> 25
                    4 -> 60
                    5 -> 75
                    else -> 29
                }
                chars[index] = (chars[index].code xor (key xor mask)).toChar()
            }
            return String(chars).intern()
        }
    }
}
