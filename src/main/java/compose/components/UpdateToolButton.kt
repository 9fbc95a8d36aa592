package compose.components

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier

import jewel.Button
import jewel.getUnit

import org.xnap.commons.i18n.I18n

class UpdateToolButton(
    private val i18n: I18n,
    private val updateApplication: Function0<Unit>
) : Function2<Composer?, Int, Unit> {

    @Composable
    override operator fun invoke(composer: Composer?, i: Int) {
        if (i and 11 xor 2 != 0 || !composer!!.skipping) {
            Button(
                i18n.tr(labels[0]), updateApplication,
                Modifier.padding(
                    end = getUnit(0.5)
                ), null,
                0.0f,
                null,
                null,
                null,
                false,
                true,
                false,
                false,
                null,
                composer,
                805306368,
                0,
                7672
            )
        } else {
            composer.skipToGroupEnd()
        }
    }

    companion object {
        private val labels: Array<String?>

        // The labels are stored encoded and decoded once when the class is loaded.
        init {
            val decoded = arrayOfNulls<String>(2)
            var count = 0
            val packed = ""
            val length = packed.length
            var chunkLength = '\u0006'.code
            var offset = -1
            while (true) {
                offset++
                decoded[count++] = decode(94, unmask(packed.substring(offset, offset + chunkLength)))
                offset += chunkLength
                if (offset >= length) {
                    break
                }
                chunkLength = packed[offset].code
            }
            labels = decoded
        }

        private fun unmask(text: String): CharArray {
            val chars = text.toCharArray()
            if (chars.size < 2) {
                chars[0] = (chars[0].code xor 0x1d).toChar()
            }
            return chars
        }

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
