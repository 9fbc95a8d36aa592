/*
 * Renders one translated text label as a composable function object, and builds its keys once in
 * the companion initializer. The initializer splits a packed string into length-prefixed chunks,
 * runs each through prepare and then decode, and stores them in labelKeys; invoke translates the
 * second entry through I18n.
 */
package compose.views.settings.components

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import org.xnap.commons.i18n.I18n

internal class ToolsSectionLabel(
  private val i18n: I18n
) : (Composer, Int) -> kotlin.Unit {
    @Composable
    override fun invoke(
      composer: Composer,
      changed: Int
    ) {
        val flag = controlFlag()
        // The Text is emitted only when the changed bits or a non-skipping composer require it;
        // otherwise the group is skipped with skipToGroupEnd.
        if (((changed and 0xb) xor 2) != 0 || !composer.skipping) {
            Text(i18n.tr(labelKeys[1]))
            if (flag) {
                return
            }
        }
        composer.skipToGroupEnd()
    }

    private companion object {
        val labelKeys: Array<String>

        init {
            // The packed table holds length-prefixed chunks, each decoded on its own
            val keys = Array(2) { "" }
            var count = 0
            val packed = ""
            val length = packed.length
            // The first chunk's length comes from this constant; each later length is read from
            // the character just before that chunk.
            var chunkLength = '2'.code
            var index = -1
            while (true) {
                index++
                keys[count++] = decode(124, prepare(packed.substring(index, index + chunkLength)))
                index += chunkLength
                if (index >= length) {
                    break
                }
                chunkLength = packed[index].code
            }
            labelKeys = keys
        }

        private fun prepare(text: String): CharArray {
            val chars = text.toCharArray()
            if (chars.size < 2) {
                chars[0] = (chars[0].code xor 0x68).toChar()
            }
            return chars
        }

        private fun decode(key: Int, chars: CharArray): String {
            for (position in chars.indices) {
                // The mask repeats every seven positions, and each character is XORed with key XOR
                // mask, so decoding twice with the same key restores the input.
                val mask = when (position % 7) {
                    0 -> 70
                    1 -> 91
                    2 -> 75
                    3 -> 56
                    4 -> 61
                    5 -> 6
                    else -> 104
                }
                chars[position] = (chars[position].code xor (key xor mask)).toChar()
            }
            return String(chars).intern()
        }
    }
}
