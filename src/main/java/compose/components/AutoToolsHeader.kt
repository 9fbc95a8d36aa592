/*
 * Renders the column header for automatically installed tools, passing the size of the model's
 * auto list, a flag derived from the visibility setting, and a localized title. The flag uses the
 * enforced override when it is non-null and otherwise the stored preference, so writes to either
 * state by AutoToolsVisibilityToggle change this header. The title comes from a string table that
 * the companion object decodes once, when the class loads.
 */
package compose.components

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.jetbrains.toolbox.ModelJson
import com.jetbrains.toolbox.Storage
import org.xnap.commons.i18n.I18n

internal class AutoToolsHeader(
    private val model: ModelJson,
    private val enforcedAutoToolsVisibilityDelegate: MutableState<Boolean?>,
    private val storageDelegate: State<Storage>,
    private val i18n: I18n,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The flag is the negation of the effective visibility: an override of null with a stored
        // true gives false, and an override of false gives true whatever the storage holds.
        ColumnHeader(
            model.auto.size,
            !(enforcedAutoToolsVisibilityDelegate.value ?: storageDelegate.value.displayAutomaticallyInstalledTools)
        ) {
            Text(i18n.tr(strings[0]))
        }
    }

    private companion object {
        // Strings are kept encoded and decoded once when the class is loaded.
        private val strings: Array<String?> = unpackStrings("")

        private fun unpackStrings(packed: String): Array<String?> {
            val result = Array<String?>(2) { "" }
            var count = 0
            // The first chunk is 23 chars long; each later chunk's length is read from the char
            // just after the previous chunk, and start++ skips that char.
            var length = 23
            var start = -1
            while (true) {
                start++
                result[count++] = decode(21, toChars(packed.substring(start, minOf(start + length, packed.length))))
                start += length
                if (start >= packed.length) {
                    break
                }
                length = packed[start].code
            }
            return result
        }

        private fun toChars(text: String): CharArray {
            val chars = text.toCharArray()
            // A chunk of exactly one char gets an extra XOR before the shared decode.
            if (chars.size == 1) {
                chars[0] = (chars[0].code xor 0x34).toChar()
            }
            return chars
        }

        private fun decode(key: Int, chars: CharArray): String {
            for (index in chars.indices) {
                val mask = when (index % 7) {
                    0 -> 112
                    1 -> 15
                    2 -> 64
                    3 -> 42
                    4 -> 85
                    5 -> 14
                    else -> 52
                }
                // Each char is XORed with the key combined with a mask that repeats every seven
                // positions.
                chars[index] = (chars[index].code xor (key xor mask)).toChar()
            }
            return String(chars).intern()
        }
    }
}
