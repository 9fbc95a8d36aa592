/*
 * Hides the application window, then calls exitGracefully from a coroutine, passing the statistics
 * manager and the first string that the nested object decodes. The string table is built when
 * decodedStrings is first read.
 */
package compose.views

import com.jetbrains.toolbox.exitGracefully
import com.jetbrains.toolbox.manager.StatisticsManager
import compose.ApplicationWindow
import compose.components.WizardScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class HideWindowStep(
    private val applicationWindow: ApplicationWindow,
    private val coroutineScope: CoroutineScope,
    private val statisticsManager: StatisticsManager,
) : (WizardScope) -> Unit {
    override fun invoke(scope: WizardScope) {
        // If the window is null, nothing is hidden, but the exit is still launched.
        applicationWindow.window?.isVisible = false
        // invoke returns without waiting for the exit and never calls goForward.
        coroutineScope.launch {
            exitGracefully(statisticsManager, LaunchStrings.decodedStrings[0])
        }
    }

    // Strings are kept XOR-encoded in length-prefixed chunks and decoded once on first use.
    private object LaunchStrings {
        private val encoded: String = ""

        /**
         * Each pass skips one character, decodes the chunkLength characters after it into the next
         * slot, and then reads the next chunk's length from the character where that chunk ends.
         */
        internal val decodedStrings: Array<String> = run {
            val strings = Array(2) { "" }
            var index = 0
            var chunkLength = '0'.code
            var start = -1
            while (true) {
                start++
                strings[index++] = decodeString(97, decodeChars(encoded.substring(start, minOf(start + chunkLength, encoded.length))))
                start += chunkLength
                if (start >= encoded.length) {
                    break
                }
                chunkLength = encoded[start].code
            }
            strings
        }

        /**
         * A chunk of one character is also XORed with 0x1f before the keyed pass.
         */
        private fun decodeChars(chunk: String) = chunk.toCharArray().also {
            if (it.size == 1) {
                it[0] = (it[0].code xor 0x1f).toChar()
            }
        }

        /**
         * The key is combined with a position value that repeats every 7 characters, and interning
         * makes equal results share one instance.
         */
        private fun decodeString(key: Int, chars: CharArray) = buildString {
            for (i in chars.indices) {
                chars[i] = (chars[i].code xor (key xor (i % 7).mapping)).toChar()
            }
            append(chars)
        }.intern()

        private val Int.mapping: Int
            get() = when (this) {
                0 -> 2
                1 -> 1
                2 -> 4
                3 -> 123
                4 -> 103
                5 -> 82
                else -> 31
            }
    }
}
