/*
 * Stands in as an IntSize factory that never returns: any call throws IllegalStateException
 * carrying a message decoded when the object is first loaded.
 */
package compose.components

import androidx.compose.ui.unit.IntSize

internal object LocalViewportSizeProvider : () -> IntSize {
    private val message = decode(56, prepare(""))

    /**
     * Declaring Nothing fits the IntSize signature, since Nothing is a subtype of every type.
     */
    override fun invoke(): Nothing {
        error(message.toString())
    }

    // Strings are stored XOR-masked and restored on first use.
    private fun prepare(text: String): CharArray {
        val chars = text.toCharArray()
        // The extra single-character XOR applies only when the array has exactly one element.
        if (chars.size == 1) {
            chars[0] = (chars[0].code xor 0x7c).toChar()
        }
        return chars
    }

    private fun decode(seed: Int, chars: CharArray): String {
        for (index in chars.indices) {
            val mask = when (index % 7) {
                0 -> 22
                1 -> 109
                2 -> 110
                3 -> 121
                4 -> 118
                5 -> 30
                else -> 124
            }
            // XOR with the same key twice restores a value, and masks cycle every seven
            // characters, e.g. index 9 uses the mask listed for 2.
            chars[index] = (chars[index].code xor (seed xor mask)).toChar()
        }
        return String(chars).intern()
    }
}
