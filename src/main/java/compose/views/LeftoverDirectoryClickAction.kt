/*
 * Handles a click on a leftover IDE directory entry. It records a usage counter through the
 * statistics manager, writes a debug log line made of a prefix followed by the directory path, and
 * then starts a background job on the IO dispatcher that is given the OS integration manager and
 * the path. The companion computes the prefix once, when the class is first used.
 */
package compose.views

import com.jetbrains.toolbox.OSIntegrationManager
import com.jetbrains.toolbox.fus.Fus
import com.jetbrains.toolbox.manager.StatisticsManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.tinylog.kotlin.Logger

internal class LeftoverDirectoryClickAction(
    private val statisticsManager: StatisticsManager,
    private val configDir: String,
    private val localScope: CoroutineScope,
    private val osIntegrationManager: OSIntegrationManager
) : Function0<Unit> {
    private companion object
  {
        // Undoes the XOR masking of an embedded string constant.
        private fun decodeString(
            value: Int,
            previousChars: CharArray
        ): String {
            var (index, newChars) = 0 to previousChars
            while (index < newChars.size) {
                // Each character is XORed with the given value combined with one of seven fixed
                // values, chosen by index modulo 7. The array passed in is changed in place.
                newChars[index] = (newChars[index].code xor (value xor when (index % 7) {
                    0 -> 97
                    1 -> 85
                    2 -> 28
                    3 -> 110
                    4 -> 56
                    5 -> 122
                    else -> 52
                })).toChar()
                index++
            }
            return String(chars = newChars).intern()
        }

        private fun toDecodeChars(value: String): CharArray {
            val result = value.toCharArray()
            // A one-character input gets one extra XOR; longer or empty inputs are returned
            // unchanged.
            if (result.size == 1) result[0] = (result[0].code xor 52).toChar()
            return result
        }

        val logPrefix = decodeString(
            113,
            toDecodeChars("")
        )

    }

    override fun invoke() {
        statisticsManager.logger.logVararg(
            Fus.Counters.UI.leftoverIDEDirectories,
            `LeftoverIDEDirectoriesKt$LeftoverIDEDirectories$3$4$1$2$1$1$3$1`()
        )
        Logger.debug(logPrefix + configDir)
        // launch returns at once and the block runs later on the IO dispatcher, so the click
        // handler does not wait for that work.
        localScope.launch(Dispatchers.IO, block = `LeftoverIDEDirectoriesKt$LeftoverIDEDirectories$3$4$1$2$1$1$3$2`(osIntegrationManager, configDir))
    }
}
