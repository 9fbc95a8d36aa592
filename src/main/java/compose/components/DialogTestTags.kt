/*
 * Provides the test tags for the dialog's primary and secondary buttons. Both tags are decoded
 * once into a private array when the object initializes, and the getters only read fixed slots of
 * that array.
 */
package compose.components

public object DialogTestTags {
    private val tags: Array<String> = decodeTags()

    /**
     * A test tag for the primary dialog button.
     */
    public val primaryButton: String get() = tags[0]

    /**
     * A test tag for the secondary dialog button.
     */
    public val secondaryButton: String get() = tags[1]

    // Splits the packed literal into length-prefixed segments and decodes each one.
    private fun decodeTags(): Array<String> {
        val packed = ""
        val result = Array(2) { "" }
        var count = 0
        val packedLength = packed.length
        // The first segment has a fixed length, and each later length is read from the character
        // just before that segment.
        var segmentLength = 13
        var index = -1
        while (true) {
            index++
            result[count++] = decode(12, flip(packed.substring(index, minOf(index + segmentLength, packed.length)).toCharArray()))
            index += segmentLength
            if (index >= packedLength) {
                break
            }
            segmentLength = packed[index].code
        }
        return result
    }

    private fun flip(chars: CharArray): CharArray {
        // Segments of a single character get an extra XOR before the shared decode step.
        if (chars.size == 1) chars[0] = (chars[0].code xor 0x19).toChar()
        return chars
    }

    private fun decode(key: Int, chars: CharArray): String {
        for (i in chars.indices) {
            // Each character is XORed with the key combined with a value that repeats every seven
            // positions.
            chars[i] = (chars[i].code xor (key xor when (i % 7) {
                0 -> 29
                1 -> 13
                2 -> 97
                3 -> 2
                4 -> 49
                5 -> 30
                else -> 25
            })).toChar()
        }
        return String(chars).intern()
    }
}
