/*
 * Shows a button whose label is a packed string translated through i18n. Clicking it starts a
 * coroutine on the application manager that updates the local application for the entry's type and
 * channel. The string table is built once in the companion object by splitting packed text into
 * length-prefixed chunks and passing each through prepare and decode.
 */
package compose.components

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import jewel.Button
import jewel.getUnit
import kotlinx.coroutines.launch
import org.xnap.commons.i18n.I18n

internal class ManuallyInstalledToolButton(
    private val i18n: I18n,
    private val applicationManager: ApplicationManager,
    private val entry: ApplicationManagerModelLocalEntryModel
) {
    @Composable
    operator fun invoke() {
        Button(
            textContent = i18n.tr(strings[0]),
            onClick = {
              applicationManager.launch {
                applicationManager.updateLocalApplication(entry.feedItem.applicationType, entry.channelId)
              }
            },
            modifier = Modifier.padding(end = getUnit(0.5)),
            enabled = true
        )
    }

    private companion object {
        // Packed table of XOR-masked strings, each chunk prefixed by its length.
        val strings: Array<String?> = run {
            val result = Array<String?>(2) { "" }
            var count = 0
            val packed = ""
            val length = "".length
            var chunk = 6
            var offset = -1
            while (true) {
                offset++
                result[count++] = decode(120, prepare(packed.substring(offset, minOf(offset + chunk, packed.length))))
                offset += chunk
                if (offset >= length) {
                    break
                }
                chunk = packed[offset].code
            }
            result
        }

        fun prepare(text: String): CharArray {
            val chars = text.toCharArray()
            if (chars.size == 1) {
                chars[0] = (chars[0].code xor 0x18).toChar()
            }
            return chars
        }

        fun decode(seed: Int, chars: CharArray): String {
            for (index in chars.indices) {
                val mask = when (index % 7) {
                    0 -> 33
                    1 -> 34
                    2 -> 7
                    3 -> 47
                    4 -> 122
                    5 -> 77
                    else -> 24
                }
                // Each char is XORed with seed XOR a mask picked by index modulo 7, so index 8
                // reuses the mask for index 1.
                chars[index] = (chars[index].code xor (seed xor mask)).toChar()
            }
            return String(chars).intern()
        }
    }
}
