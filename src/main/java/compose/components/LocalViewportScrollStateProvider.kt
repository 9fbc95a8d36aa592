/*
 * Acts as a ScrollState factory that always fails: invoking it throws IllegalStateException with a
 * message restored once when the object initializes.
 */
package compose.components

import androidx.compose.foundation.ScrollState

internal object LocalViewportScrollStateProvider : () -> ScrollState {
    private val message = decode(60, prepare(""))

    /**
     * Nothing is a subtype of ScrollState, so this override is legal; error() always throws.
     */
    override fun invoke(): Nothing {
        error(message.toString())
    }

    // Strings are stored XOR-masked and restored on first use.
    private fun prepare(text: String): CharArray {
        val chars = text.toCharArray()
        // Only a one-character input gets this extra fixed XOR before decode; other lengths pass
        // through unchanged.
        if (chars.size == 1) {
            chars[0] = (chars[0].code xor 0x54).toChar()
        }
        return chars
    }

    private fun decode(seed: Int, chars: CharArray): String {
        for (index in chars.indices) {
            val mask = when (index % 7) {
                0 -> 44
                1 -> 114
                2 -> 41
                3 -> 104
                4 -> 73
                5 -> 6
                else -> 84
            }
            // The key is seed XOR a mask picked by index modulo 7, so index 7 reuses the mask for
            // index 0.
            chars[index] = (chars[index].code xor (seed xor mask)).toChar()
        }
        // intern() returns the pooled canonical instance of the restored text.
        return String(chars).intern()
    }
}
