/*
 * For each certificate in the suggested machine config's HTTPS trust store, shows a heading and
 * labels for subject, issuer, validity start and end, and SHA-256 fingerprint, each localized
 * through I18n with the value as argument. The format strings come from a thirteen-entry table
 * that the companion object builds once and that is read by index.
 */
package compose.views

import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import com.jetbrains.toolbox.enterprise.ToolboxEnterpriseMachineConfigSuggestion
import com.jetbrains.toolbox.util.fingerprint
import com.jetbrains.toolbox.util.sha256
import org.xnap.commons.i18n.I18n

internal class TrustStoreCertificatesContent(
    private val machineConfig: ToolboxEnterpriseMachineConfigSuggestion,
    private val i18n: I18n,
) : @Composable () -> Unit {

    companion object {
        /**
         * Filled once at class initialization; invoke reads entries 5, 7, 8, 10, 11 and 12, so
         * changing the table's order changes every label.
         */
        private val decodedStrings: Array<String> = buildDecodedStrings()

        // Splits the packed data into length-prefixed chunks and decodes each one.
        private fun buildDecodedStrings(): Array<String> {
            val strings = Array(13) {
                ""
            }
            var index = 0
            var packed = ""
            var length = "".length
            // Length of the first chunk; each later length is the code of the character right
            // after the previous chunk.
            var chunkLength = 44
            var position = -1

            loop0@
            while (true) {
                var key = 5
                position++
                var chunk = packed.substring(position, minOf(position + chunkLength, packed.length))
                var stage = -1

                while (true) {
                    val decoded = decodeXor(key, toCharArrayXor(chunk))
                    // Stage 0 marks the second run; there, running out of chunks ends decoding
                    // instead of switching inputs.
                    if (stage == 0) {
                        strings[index++] = decoded
                        position += chunkLength
                        if (position < length) {
                            chunkLength = packed[position].code
                        } else {
                            break@loop0
                        }
                    } else {
                        strings[index++] = decoded
                        position += chunkLength
                        if (position < length) {
                            chunkLength = packed[position].code
                            continue@loop0
                        }
                        // When the first run is exhausted, state resets to the second input, whose
                        // first chunk is 14 long and whose chunks are decoded with key 31.
                        packed = ""
                        length = "".length
                        chunkLength = 14
                        position = -1
                    }
                    key = 31
                    position++
                    chunk = packed.substring(position, minOf(position + chunkLength, packed.length))
                    stage = 0
                }
            }
            return strings
        }

		private fun toCharArrayXor(s: String): CharArray {
			val cArr = s.toCharArray()
			// Only one-character chunks get this extra XOR with 14 before decodeXor; longer ones
			// pass through unchanged.
			if (cArr.size == 1) {
				cArr[0] = (cArr[0].toInt() xor 14).toChar()
			}
			return cArr
		}

        @JvmStatic
        private fun decodeXor(i: Int, cs2: CharArray): String =
            String(romanizeCharArray(i, cs2)).intern()

        @JvmStatic
        private fun romanizeCharArray(i2: Int, cs2: CharArray): CharArray {
            val length = cs2.size
            for (i in 0..<length) {
                val c = cs2[i]
                // The mask cycles through seven constants by position and is XORed with the key;
                // at position 0 with key 5 it is 88 xor 5 = 93.
                val i3 = when (i % 7) {
                    0 -> 88
                    1 -> 23
                    2 -> 57
                    3 -> 30
                    4 -> 115
                    5 -> 126
                    else -> 14
                }
                cs2[i] = (c.code xor (i3 xor i2)).toChar()
            }
            return cs2
        }
    }

    @Composable
    override fun invoke() {
        // An empty trust store renders nothing, and each certificate's fingerprint is recomputed
        // on every recomposition.
        for (cert in machineConfig.config.httpsTrustStore) {
            Text(
                i18n.tr(decodedStrings[5]),
                style = MaterialTheme.typography.h5
            )
            jewel.Label(i18n.tr(decodedStrings[12], cert.subjectDN.name))
            jewel.Label(i18n.tr(decodedStrings[11], cert.issuerDN.name))
            // Instant.toString gives an ISO-8601 timestamp in UTC.
            jewel.Label(i18n.tr(decodedStrings[7], cert.notBefore.toInstant().toString()))
            jewel.Label(i18n.tr(decodedStrings[10], cert.notAfter.toInstant().toString()))
            jewel.Label(
                i18n.tr(
                    decodedStrings[8],
                    fingerprint(sha256(cert.encoded))
                )
            )
        }
    }
}
