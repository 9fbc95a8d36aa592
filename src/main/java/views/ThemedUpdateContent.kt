/*
 * Renders the main link button inside a JewelTheme and a hotkey box bound to UpdateToolbox, and
 * both share one handler that starts updateManager.update(false). The hotkey box's label is a
 * translated string made from entries of a private three-slot table. That table is filled once,
 * when the nested object is first used, by splitting packed text into length-prefixed chunks and
 * passing each chunk through prepare and then decode.
 */
package views

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import com.jetbrains.toolbox.UpdateInfo
import com.jetbrains.toolbox.UpdateManager
import com.jetbrains.toolbox.i18n.tra
import compose.jewel.BoxWithHotkey
import compose.navigation.UpdateToolbox
import jewel.JewelTheme
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.xnap.commons.i18n.I18n

class ThemedUpdateContent {
    private val updateManager: UpdateManager
    private val i18n: I18n
    private val selfUpdates: UpdateInfo

    constructor(updateManager: UpdateManager, i18n: I18n, selfUpdates: UpdateInfo) {
        this.updateManager = updateManager
        this.i18n = i18n
        this.selfUpdates = selfUpdates
    }

    @Composable
    operator fun invoke(animatedVisibilityScope: AnimatedVisibilityScope) {
        // The hotkey box and the button get this same lambda, so both start the same update call.
        val onClick: () -> Unit = {
            GlobalScope.launch {
                updateManager.update(false)
            }
        }
        JewelTheme(true) {
            BoxWithHotkey(
                UpdateToolbox,
                i18n.tra(UpdateStrings.strings[1], UpdateStrings.strings[0] to UpdateStrings.strings[2]),
                onClick
            ) {
                MainLinkButtonContent(i18n, selfUpdates, onClick).invoke()
            }
        }
    }

    /**
     * As a Kotlin object, the table is built lazily and only once, on first access to strings.
     */
    private object UpdateStrings {
        val strings: Array<String>

        init {
            val strArr = Array(3) { "" }
            var count = 0
            val packed = ""
            val length = packed.length
            // The first chunk has a fixed length of 7, and every later length is read from the
            // packed text itself.
            var chunkLength = '\u0007'.code
            var index = -1
            // The packed text holds one chunk per string, each prefixed by its length
            while (true) {
                // Starting from -1, the first increment gives 0. The 7-character chunk then spans
                // 0 to 6, index moves to 7 where the next length is read, and the next pass steps
                // to 8, past that length character.
                index++
                strArr[count++] = decode(80, prepare(packed.substring(index, minOf(index + chunkLength, packed.length))))
                index += chunkLength
                if (index >= length) {
                    break
                }
                chunkLength = packed[index].code
            }
            strings = strArr
        }

        private fun prepare(text: String): CharArray {
            val chars = text.toCharArray()
            // Only one-character chunks get this extra xor with 0x5b before decode runs.
            if (chars.size == 1) {
                chars[0] = (chars[0].code xor 0x5b).toChar()
            }
            return chars
        }

        private fun decode(key: Int, chars: CharArray): String {
            for (position in chars.indices) {
                // Masks repeat every seven characters, so position 8 uses the same mask as
                // position 1, which is 105, and is xored with 80 xor 105.
                val mask = when (position % 7) {
                    0 -> 4
                    1 -> 105
                    2 -> 94
                    3 -> 14
                    4 -> 51
                    5 -> 80
                    else -> 91
                }
                chars[position] = (chars[position].code xor (key xor mask)).toChar()
            }
            // intern returns the pooled canonical instance of each decoded string.
            return String(chars).intern()
        }
    }
}
