/*
 * Draws the manually installed tools group header, giving ColumnHeader the number of manual tools
 * and the negation of their visibility, with a label translated through I18n. Visibility comes
 * from the enforced override when set, or else from the stored preference. These are the same two
 * sources the toggle action flips. The label key comes from a string table that the companion
 * object decodes once.
 */
package compose.components

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.jetbrains.toolbox.ModelJson
import com.jetbrains.toolbox.Storage
import org.xnap.commons.i18n.I18n

class ToolsListHeaderContent(
    private val model: ModelJson,
    private val enforcedManualToolsVisibility: MutableState<Boolean?>,
    private val storage: State<Storage>,
    private val i18n: I18n,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        ColumnHeader(
            model.manual.size,
            enforcedManualToolsVisibility.value?.not() ?: !storage.value.displayManuallyInstalledTools,
        ) {
            Text(i18n.tr(headerStrings[1]))
        }
    }

    private companion object {
        // Strings are stored encoded and decoded once when the class is initialised.
        val headerStrings: Array<String> = run {
            val blob = ""
            // The array has two slots, so a blob holding a third chunk would throw on the store
            // below.
            val strings = Array<String?>(2) { "" }
            var count = 0
            var chunkLength = 0x1d
            var start = -1
            while (true) {
                start++
                strings[count++] = decodeChars(113, prepareChars(blob.substring(start, minOf(start + chunkLength, blob.length))))
                start += chunkLength
                if (start >= blob.length) {
                    break
                }
                // The char after each chunk holds the next chunk's length, and the start++ at the
                // top of the loop skips that char; only the first chunk's length is fixed, at
                // 0x1d.
                chunkLength = blob[start].code
            }
            strings.requireNoNulls()
        }

        fun prepareChars(text: String): CharArray {
            val chars = text.toCharArray()
            if (chars.size == 1) {
                chars[0] = (chars[0].code xor 9).toChar()
            }
            return chars
        }

        fun decodeChars(key: Int, chars: CharArray): String {
            for (index in chars.indices) {
                // The mask repeats every seven chars, so index 8 uses the same mask as index 1,
                // and each char is xored with key xor mask.
                val mask = when (index % 7) {
                    0 -> 53
                    1 -> 29
                    2 -> 3
                    3 -> 29
                    4 -> 114
                    5 -> 42
                    else -> 9
                }
                chars[index] = (chars[index].code xor (key xor mask)).toChar()
            }
            return String(chars).intern()
        }
    }
}
