/*
 * Supplies the trailing buttons of a path input row. The first button hands a cleared form of the
 * current field text to onValueChange. The second button puts the given path back into pathState.
 * Both labels come from a companion string table, which is built once and translated through i18n.
 * Each click lambda is remembered against the values it captures.
 */
package compose.components.form

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.TextFieldValue
import jewel.Button
import jewel.unit
import org.xnap.commons.i18n.I18n

/**
 * Implements the composable RowScope slot type as a class, so an instance can be passed wherever
 * that row content lambda is expected.
 */
internal class PathInputButtonsContent(
    private val i18n: I18n,
    private val onValueChange: (String) -> Unit,
    private val pathState: MutableState<TextFieldValue>,
    private val dirty: Int,
    private val path: String
) : @Composable (RowScope) -> Unit {

    @Composable
    override fun invoke(receiver: RowScope) {
        val contextHelpFlagA = contextHelpFlagA()

        Button(
            i18n.tr(strings[3]),
            remember(onValueChange, pathState) {
                {
                    onValueChange(
                        getClearedPath(pathState.value.text)
                    )
                }
            },
            enabled = true
        )

        Spacer(Modifier.width(1.unit))

        Button(
            i18n.tr(strings[0]),
            remember(pathState, path) {
                { pathState.value = pathState.value.copy(text = path) }
            }
        )
    }

    companion object {
        /**
         * Built once when the companion initializes; indexes 0 and 3 supply the two button labels.
         */
        private val strings: Array<String> = run {
            val result = ArrayList<String>(7)
            decodeSegments(result, "", 6, 70)
            decodeSegments(result, "", 22, 24)
            result.toTypedArray()
        }

        // Each segment after the first is prefixed by a char holding its length.
        private fun decodeSegments(into: MutableList<String>, blob: String, firstLength: Int, key: Int) {
            if (blob.isEmpty()) return repeat(7) { into.add("") }
            var length = firstLength
            var pos = 0
            while (true) {
                // After the first segment, the length of each segment comes from the char just
                // past the previous one, and the loop ends once pos reaches the blob end.
                into.add(decode(key, blob.substring(pos, pos + length)))
                pos += length
                if (pos >= blob.length) {
                    return
                }
                length = blob[pos].code
                pos++
            }
        }

        private fun decode(key: Int, text: String): String {
            val chars = text.toCharArray()
            // A one-char segment gets an extra xor before the positional masks are applied.
            if (chars.size == 1) {
                chars[0] = (chars[0].code xor 0x45).toChar()
            }
            for (index in chars.indices) {
                // The mask repeats every 7 chars and is combined with key, so equal chars at
                // different positions decode differently.
                val mask = when (index % 7) {
                    0 -> 75
                    1 -> 21
                    2 -> 77
                    3 -> 19
                    4 -> 83
                    5 -> 118
                    else -> 69
                }
                chars[index] = (chars[index].code xor (key xor mask)).toChar()
            }
            // Interned so that equal label strings share one instance.
            return String(chars).intern()
        }
    }
}
