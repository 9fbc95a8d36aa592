/*
 * Shows the service's icon from its data URL at the size the caller passes, together with a
 * translated text built from two decoded labels and the service name. Both labels live in a
 * companion array that is decoded once when the class loads. The decoding uses the chunked XOR
 * scheme with this class's own key, single-char constant and seven-step mask cycle.
 */
package compose.components

import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import com.jetbrains.toolbox.datamodel.ServiceInfo
import com.jetbrains.toolbox.i18n.tra
import jewel.ImageFromDataUrl
import org.xnap.commons.i18n.I18n

internal class ServiceIconContent(
    private val serviceInfo: ServiceInfo,
    private val i18n: I18n,
) {
    @Composable
    operator fun invoke(iconSize: Dp) {
        // tra receives labels[1] as the text and labels[0] paired with the service name as its
        // argument. Both labels are already decoded here, because companion initialization
        // finishes before any invoke.
        ImageFromDataUrl(serviceInfo.iconUrl, i18n.tra(localizedLabels[1], localizedLabels[0] to serviceInfo.name), Modifier.size(iconSize))
    }

    companion object {
        // Strings are kept XOR-encoded and decoded once when the class is loaded
        private val localizedLabels: Array<String> = Array(2) { "" }.also { labels ->
            decodeChunks("", 7, 4, labels, 0)
        }

        // Each chunk is preceded by a char holding its length, except the first one
        private fun decodeChunks(encoded: String, firstLength: Int, key: Int, into: Array<String>, start: Int): Int {
            var index = start
            var chunkLength = firstLength
            var position = 0
            while (true) {
                into[index++] = decodeString(key, decodeChars(encoded.substring(position, minOf(position + chunkLength, encoded.length))))
                position += chunkLength
                if (position >= encoded.length) {
                    return index
                }
                // The char after each chunk holds the next chunk's length. The loop returns one
                // past the last slot written once position reaches the end.
                chunkLength = encoded[position].code
                position++
            }
        }

        private fun decodeChars(s: String): CharArray {
            val chars = s.toCharArray()
            if (chars.size == 1) {
                // Only single-char chunks get this extra XOR with 0xc, applied before the
                // per-position step.
                chars[0] = (chars[0].code xor 0xc).toChar()
            }
            return chars
        }

        private fun decodeString(key: Int, chars: CharArray): String {
            for (i in chars.indices) {
                val mask = when (i % 7) {
                    0 -> 100
                    1 -> 71
                    2 -> 12
                    3 -> 63
                    4 -> 101
                    5 -> 55
                    else -> 12
                }
                // Each char is XORed with key xor the mask for i % 7. For example, char 8 gives 8
                // % 7 = 1, so it uses mask 71.
                chars[i] = (chars[i].code xor (key xor mask)).toChar()
            }
            // intern makes equal labels share one pooled JVM String.
            return String(chars).intern()
        }
    }
}
