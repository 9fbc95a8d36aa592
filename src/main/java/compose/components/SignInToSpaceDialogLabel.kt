/*
 * Provides a composable that shows a translated Label whose key is the first entry of a string
 * table built once at load time. The table is built by cutting a source string into chunks and
 * passing each chunk through toKeyedChars and then decodeString.
 */
package compose.components

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import jewel.Label
import org.xnap.commons.i18n.I18n

/**
 * Returns the content lambda instead of drawing it, so a caller can place it in an
 * animated-visibility scope; i18n translates the key each time the lambda runs.
 */
internal fun signInToSpaceDialogLabel(i18n: I18n): @Composable AnimatedVisibilityScope.() -> Unit = {
    Label(i18n.tr(@Suppress("ktlint:standard:max-line-length") messageKey))
}

private val messageKey: String
    inline get() = obfuscatedStrings[0]

/**
 * Built once when the file loads; each chunk decodes to one entry, stored in order from index 0.
 */
private val obfuscatedStrings: Array<String> = run {
    val decodedParams = "".toString()
    val result = Array<String?>(3) { "" }
    var resultIndex = 0
    val length = decodedParams.length
    var startIndex = 0
    // The first chunk is 17 characters; each later chunk's length is the character code that
    // follows the previous chunk.
    var keyLength = 17
    while (true) {
        // minOf cuts the last chunk off at the end of the source string.
        val endIndex = minOf(startIndex + keyLength, length)
        val encodedChars = decodedParams.substring(startIndex, endIndex)
        val decodedString = decodeString(23, toKeyedChars(encodedChars))
        result[resultIndex++] = decodedString
        startIndex += keyLength
        if (startIndex >= length) break
        keyLength = decodedParams[startIndex].code
        // skip the length character itself
        startIndex += 1
    }
    // Every slot starts non-null, so the cast to a non-null array holds.
    @Suppress("UNCHECKED_CAST")
    result as Array<String>
}

private fun toKeyedChars(str: String): CharArray {
    val charArray = str.toCharArray()
    // Only a one-character chunk gets this extra XOR with 106, before decodeString runs.
    if (charArray.size == 1) charArray[0] = (charArray[0].code xor 106).toChar()
    return charArray
}

private fun decodeString(keyIndex: Int, keyedChars: CharArray): String {
    val size = keyedChars.size
    var startCharIndex = 0
    if (0 < size) {
        while (true) {
            // The key repeats every 7 characters and each value is XORed with keyIndex, so with
            // keyIndex 23, position 0 uses 23 xor 29 = 10 and position 3 uses 23 xor 6 = 17.
            val keyIndexOffset = startCharIndex % 7
            val keyValue =
                when (keyIndexOffset) {
                    0 -> 29
                    1 -> 62
                    2 -> 21
                    3 -> 6
                    4 -> 37
                    5 -> 95
                    else -> 106
                }

            val char = keyedChars[startCharIndex]
            val xorResult = char.code xor (keyIndex xor keyValue)
            // Decodes in place, overwriting the array passed in.
            keyedChars[startCharIndex] = xorResult.toChar()
            startCharIndex += 1
            if (startCharIndex >= size) break
        }
    }
    // Interning makes equal decoded strings share one instance.
    return String(keyedChars).intern()
}
