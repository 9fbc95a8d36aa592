/*
 * Builds the description part of the configuration section. When shell scripts are enabled, it
 * first shows a translated explanatory entry. It then always adds an entry holding the link from
 * ConfigurationSectionActionLambda, passing the same flag and dependencies. Its own text also
 * comes from a companion string table that is built once, on first use of the class.
 */
package compose.views.tools.installed.components

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import com.jetbrains.toolbox.manager.StatisticsManager
import compose.components.form.DescriptionEntry
import org.xnap.commons.i18n.I18n

internal class ConfigurationSectionDescriptionLambda(
    private val shellScriptEnabled: Boolean,
    private val i18n: I18n,
    private val statisticsManager: StatisticsManager
) {
    @Composable
    operator fun invoke(
        columnScope: ColumnScope
    ) {
        if (shellScriptEnabled) {
            // Entry 2 of the three-slot table is the only one this file reads.
            DescriptionEntry(i18n.tr(strings[2]))
        }
        DescriptionEntry {
            // A new action lambda is created on each composition and called with the content's
            // receiver scope, which it takes as its RowScope.
            ConfigurationSectionActionLambda(shellScriptEnabled, i18n, statisticsManager)(this)
        }
    }

    companion object {
        private val strings: Array<String?>

        /**
         * Works like the action lambda's version but uses 99 as the XOR constant for one-char
         * chunks.
         */
        private fun prepareChars(text: String): CharArray {
            var text = text
            var charArray: CharArray = text.toCharArray()
            if (charArray.size == 1) {
                text = (charArray[0].code xor 99).toChar().toString()
                charArray = text.toCharArray()
            }
            return charArray
        }

        /**
         * The masks repeat every seven chars and are XORed with the seed, which init passes as
         * 111.
         */
        private fun decodeString(seed: Int, input: CharArray): String {
            val length = input.size
            var i = 0
            while (true) {
                if (length <= i) break
                val idx = i % 7
                val mask = when (idx) {
                    0 -> 31
                    1 -> 24
                    2 -> 43
                    3 -> 30
                    4 -> 80
                    5 -> 127
                    else -> 99
                }
                val state = seed xor mask
                input[i] = (input[i].code xor state).toChar()
                ++i
            }
            val decoded = String(input)
            return decoded.intern()
        }

        /**
         * Handles a single part. The loop reads length-prefixed chunks and stops once the index
         * reaches or passes the end of the text, so at most three chunks fit the array.
         */
        init {
            // Decodes the encoded string table; each chunk is prefixed by its length.
            val arguments = Array<String?>(3) { "" }
            var n = 0
            val text = ""
            val length = text.length
            var chr = '.'
            var index = -1
            var element: String
            while (true) {
                ++index
                element = text.substring(index, minOf(index + chr.code, text.length))
                element = decodeString(111, prepareChars(element))
                arguments[n++] = element
                index += chr.code
                if (index >= length) break
                chr = text.get(index)
            }
            strings = arguments
        }
    }
}
