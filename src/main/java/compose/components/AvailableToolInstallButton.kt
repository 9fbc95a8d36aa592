/*
 * Draws an install button for a remote tool entry whose click logs an install event, starts the
 * installation in the background and then notifies the caller. The button label comes from a small
 * table built once in the companion object when the class loads. The table is built by splitting a
 * packed string into length-prefixed chunks and passing each chunk through unmask and then decode.
 */
package compose.components

import androidx.compose.runtime.Composable

import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteEntryModel
import com.jetbrains.toolbox.fus.Fus
import com.jetbrains.toolbox.fus.FusEnums
import com.jetbrains.toolbox.manager.StatisticsManager

import jewel.Button

import kotlinx.coroutines.launch

import org.xnap.commons.i18n.I18n

class AvailableToolInstallButton(
    private val i18n: I18n,
    private val entry: ApplicationManagerModelRemoteEntryModel?,
    private val statistics: StatisticsManager?,
    private val applicationManager: ApplicationManager,
    private val onToolInstalling: Function0<Unit>
) : @Composable () -> Unit {

    @Composable
    override operator fun invoke() {
        Button(
                i18n.tr(labels[1]), {
                    // Both entry and statistics are dereferenced with !!, so either one being null
                    // at click time throws NullPointerException before anything is logged or
                    // installed.
                    val applicationType = entry!!.feedItem.applicationType
                    val build = entry.feedItem.build
                    statistics!!.logger.logVararg(Fus.Counters.UI.availableTools) {
                        action = FusEnums.UIAction.INSTALL
                        generator = FusEnums.UIGenerator.MOUSE
                        tool = applicationType
                        source = FusEnums.UISource.TOOL_TAB
                        this.build = build
                    }
                    // The install runs in a coroutine started from applicationManager, so the
                    // click handler does not wait for the installation to finish.
                    applicationManager.launch {
                        applicationManager.installApplication(applicationType, build)
                    }
                    // Called right after the coroutine is launched, so the caller is notified
                    // while installation is still in progress, not after it completes.
                    onToolInstalling()
                }
        )
    }

    companion object {
        /**
         * Filled once by the init block below and read by index in invoke, which uses entry 1.
         */
        private val labels: Array<String?>

        // The labels are stored encoded and decoded once when the class is loaded.
        init {
            val decoded = Array<String?>(2) { "" }
            var count = 0
            val packed = ""
            val length = packed.length
            // The first chunk's length is fixed here. Each later chunk's length is read from the
            // character just before that chunk.
            var chunkLength = '\u0012'.code
            var offset = -1
            while (true) {
                offset++
                decoded[count++] = decode(29, unmask(packed.substring(offset, minOf(offset + chunkLength, packed.length))))
                offset += chunkLength
                if (offset >= length) {
                    break
                }
                chunkLength = packed[offset].code
            }
            labels = decoded
        }

        /**
         * Only a one-character chunk is changed here, by XOR with a fixed value. Longer chunks
         * pass through unchanged.
         */
        private fun unmask(text: String): CharArray {
            val chars = text.toCharArray()
            if (chars.size == 1) {
                chars[0] = (chars[0].code xor 0x68).toChar()
            }
            return chars
        }

        /**
         * Each character is XORed with key XOR a mask chosen by its position modulo 7, and the
         * result is interned.
         */
        private fun decode(key: Int, chars: CharArray): String {
            for (index in chars.indices) {
                val mask = when (index % 7) {
                    0 -> 35
                    1 -> 91
                    2 -> 114
                    3 -> 127
                    4 -> 98
                    5 -> 87
                    else -> 104
                }
                chars[index] = (chars[index].code xor (key xor mask)).toChar()
            }
            return String(chars).intern()
        }
    }
}
