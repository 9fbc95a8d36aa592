/*
 * Fills a usage-statistics service action record as a registration from the service overview,
 * using the event generator given at construction. The service field is read from entry 0 of a
 * table that the companion object decodes once, when the class initializes. It cuts a packed
 * string into length-prefixed chunks and XORs every character with a position-dependent key.
 */
package compose.views

import com.jetbrains.toolbox.fus.FusEnums.UIAction
import com.jetbrains.toolbox.fus.FusEnums.UIGenerator
import com.jetbrains.toolbox.fus.FusEnums.UISource
import com.jetbrains.toolbox.fus.FusFieldDescriptions.UIServiceAction

class ServiceRegisterAction(private val eventGenerator: UIGenerator) :
    (UIServiceAction) -> Unit {
    /**
     * Replaces these four fields on whatever record is passed in, so prior values there are lost.
     */
    override fun invoke(it: UIServiceAction) {
        it.action = UIAction.REGISTER
        it.generator = eventGenerator
        it.source = UISource.SERVICE_OVERVIEW
        it.service = decodedStrings[0]
    }

    companion object {
        /**
         * Chunk layout: 5 characters first, then for each further chunk a length character
         * followed by that many characters.
         */
        private val decodedStrings = buildList {
            val data = ""
            // the first chunk is 5 chars long, every further chunk is prefixed with its length
            var length = 5
            var offset = -1
            while (true) {
                offset++
                add(
                    buildString {
                        val c =
                            data.substring(offset, minOf(offset + length, data.length))
                                .toCharArray()
                        // Chunks of exactly one character are first XORed with 0x1e, then go
                        // through the same per-position step as the others.
                        if (c.size == 1) {
                            c[0] = (c[0].code xor 0x1e).toChar()
                        }
                        repeat(c.size) {
                            // The index modulo 7 selects the key, so it cycles every seven
                            // characters. The value actually applied is 69 xor key.
                            val key = when (it % 7) {
                                0 -> 48
                                1 -> 27
                                2 -> 15
                                3 -> 20
                                4 -> 93
                                5 -> 92
                                else -> 30
                            }
                            append(
                                (c[it].code xor
                                        (69 xor key)).toChar()
                            )
                        }
                    }.intern()
                )
                offset += length
                // Ends when the advanced offset reaches or passes the data length. The minOf clamp
                // above keeps a short last chunk in bounds.
                if (offset >= data.length) {
                    break
                }
                // The character's code becomes the length of the following chunk.
                length = data[offset].code
            }
        }.toTypedArray()
    }
}
