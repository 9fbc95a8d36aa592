/*
 * Handles a confirmed deletion of one application's leftover directories. It records a usage
 * counter, logs the joined absolute paths, starts the removal as a coroutine on the disk-usage
 * manager and then clears the confirmation state. Its log texts come from a companion table that
 * unpack fills once, when the class initialises, by splitting a packed string into length-prefixed
 * chunks and running each chunk through flip and decode.
 */
package compose.views

import androidx.compose.runtime.MutableState
import com.jetbrains.toolbox.ApplicationDiskUsage
import com.jetbrains.toolbox.datamodel.LeftoverIDEDirectoryInfo
import com.jetbrains.toolbox.fus.Fus
import com.jetbrains.toolbox.fus.FusEnums
import com.jetbrains.toolbox.manager.StatisticsManager
import kotlinx.coroutines.launch
import org.tinylog.kotlin.Logger

class LeftoverDeleteAction(
    private val statisticsManager: StatisticsManager,
    private val infos: List<LeftoverIDEDirectoryInfo>,
    private val diskUsageManager: ApplicationDiskUsage,
    private val application: LeftoverIDEDirectoryInfo.Companion.Application,
    private val confirmDeleteState: MutableState<LeftoverIDEDirectoryInfo.Companion.Application?>
) : (FusEnums.UIGenerator) -> Unit {
    override fun invoke(generator: FusEnums.UIGenerator) {
        statisticsManager.logger.logVararg(
            Fus.Counters.UI.leftoverIDEDirectories,
            LeftoverIDEDirectoriesFusReporter(application)
        )
        // The first table entry is the separator, and LeftoverPathMapper turns each info into its
        // absolute path.
        val paths = infos.joinToString(separator = strings[0], transform = LeftoverPathMapper)
        Logger.info(strings[1] + paths)

        // The launch call returns without waiting for the removal, so the state is cleared while
        // the deletion may still be running.
        diskUsageManager.launch(
            block = DeleteLeftoverDirsBlock(diskUsageManager, infos)
        )
        confirmDeleteState.value = null
    }

    companion object {
        // Encoded texts: length-prefixed chunks, each decoded separately
        @Suppress("UNCHECKED_CAST")
        private val strings: Array<String> = unpack("", 2.toChar(), 3) as Array<String>

        /**
         * Each chunk starts one character after the previous chunk ends, and the skipped
         * character's code is the next chunk's length. For example, with lengths 2 and then 3, the
         * chunks span offsets 0..1 and 3..5, and the second length is read at offset 2. The loop
         * stops once the offset reaches the end of the packed string.
         */
        private fun unpack(packed: String, firstLength: Char, count: Int): Array<String?> {
            val result = Array<String?>(count) { "" }
            var index = 0
            val packedLength = packed.length
            var length = firstLength.code
            var offset = -1
            while (true) {
                offset++
                result[index++] = decode(76, flip(packed.substring(offset, minOf(offset + length, packed.length))))
                offset += length
                if (offset >= packedLength) {
                    break
                }
                length = packed[offset].code
            }
            return result
        }

        /**
         * A chunk is changed here only when it is a single character, which is XORed with one
         * fixed value.
         */
        private fun flip(text: String): CharArray {
            val chars = text.toCharArray()
            if (chars.size == 1) {
                chars[0] = (chars[0].code xor 0x53).toChar()
            }
            return chars
        }

        /**
         * Each character is XORed with the key combined with a mask chosen by its index modulo 7,
         * so the masks repeat every seven characters. Interning makes equal results share one
         * instance.
         */
        private fun decode(key: Int, chars: CharArray): String {
            for (i in chars.indices) {
                val mask = when (i % 7) {
                    0 -> 15
                    1 -> 90
                    2 -> 73
                    3 -> 105
                    4 -> 80
                    5 -> 29
                    else -> 83
                }
                chars[i] = (chars[i].code xor (key xor mask)).toChar()
            }
            return String(chars).intern()
        }
    }
}
