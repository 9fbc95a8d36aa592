/*
 * Renders the link at the end of the configuration section. It picks one of two translated texts
 * based on whether shell scripts are enabled, then shows a LinkButton whose action opens the
 * settings screen through the current navigator. The texts come from a string table that the
 * companion object builds once, when the class is first used, so invoke only reads from it.
 */
package compose.views.tools.installed.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import com.jetbrains.toolbox.manager.StatisticsManager
import compose.components.LinkButton
import compose.navigation.Navigator
import navigation.localNavigator
import org.xnap.commons.i18n.I18n

internal class ConfigurationSectionActionLambda(
    private val shellScriptEnabled: Boolean,
    private val i18n: I18n,
    private val statisticsManager: StatisticsManager
) {
    @Composable
    operator fun invoke(
        rowScope: RowScope
    ) {
        // The navigator is handed to OpenSettingsScreen, so the link's action can move to the
        // settings screen.
        val navigator: Navigator = localNavigator.current
        // Entries 0 and 4 of the table are the two link texts, and this file reads no other entry.
        val linkText: String = if (!shellScriptEnabled) {
            i18n.tr(
                strings[0]
            )
        } else {
            i18n.tr(
                strings[4]
            )
        }
        LinkButton(
            linkText,
            OpenSettingsScreen(
                statisticsManager, navigator
            )
        )
    }

    companion object {
        /**
         * Assigned only by the init block below, which fills five slots.
         */
        private val strings: Array<String?>

        /**
         * A chunk of exactly one char is XORed with 54 before decoding. Longer chunks pass through
         * unchanged.
         */
        private fun prepareChars(text: String): CharArray {
            var text = text
            var charArray: CharArray = text.toCharArray()
            if (charArray.size == 1) {
                text = (charArray[0].code xor 54).toChar().toString()
                charArray = text.toCharArray()
            }
            return charArray
        }

        /**
         * Decodes in place. Each char is XORed with the seed XOR a mask picked by position modulo
         * 7, so position 8 reuses the mask of position 1. The result is interned, so equal texts
         * share one instance.
         */
        private fun decodeString(seed: Int, input: CharArray): String {
            val length = input.size
            var i = 0
            while (true) {
                if (length <= i) break
                val idx = i % 7
                val mask = when (idx) {
                    0 -> 122
                    1 -> 60
                    2 -> 125
                    3 -> 52
                    4 -> 56
                    5 -> 18
                    else -> 54
                }
                val state = seed xor mask
                input[i] = (input[i].code xor state).toChar()
                ++i
            }
            val decoded = String(input)
            return decoded.intern()
        }

        /**
         * Reads chunks in which the char before each chunk gives that chunk's length. The
         * substring takes up to that many chars, the index then jumps past them, and the char
         * found there becomes the next length. When the first part is used up, the loop switches
         * once to the second part with a new starting length and stops at that part's end.
         */
        init {
            // The string table is stored in two encoded parts; each chunk is prefixed by its length.
            val arguments = Array<String?>(5) { "" }
            var n = 0
            var text = ""
            var length = text.length
            var chr = '\u0007'
            var index = -1
            var firstPart = true
            var element: String
            while (true) {
                ++index
                element = text.substring(index, minOf(index + chr.code, text.length))
                element = decodeString(69, prepareChars(element))
                // n only grows, so both parts together must yield at most five chunks for this
                // write to stay inside the array.
                arguments[n++] = element
                index += chr.code
                if (index < length) {
                    chr = text.get(index)
                    continue
                }
                if (!firstPart) break
                firstPart = false
                text = ""
                length = text.length
                chr = '\u0016'
                index = -1
            }
            strings = arguments
        }
    }
}
