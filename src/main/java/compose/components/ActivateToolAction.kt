/*
 * Activates a locally installed tool through an ApplicationManager extension, passing on the
 * entry's application type and channel id plus an optional feed item looked up in the entry's
 * custom items. The lookup key comes from encodedStrings, which is built once when the file loads:
 * the packed literal is split into chunks, and each chunk runs through toXorChars and then
 * decodeChars.
 */
package compose.components

import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel

/**
 * Initialised once at class load; activateTool reads slot 0 as its customItems key.
 */
private val encodedStrings = buildEncodedStrings()

// Splits the packed literal into chunks; the first chunk has 18 chars, each later one is prefixed by its length
private fun buildEncodedStrings(): Array<String> {
    val encoded = ""
    val decoded = Array<String?>(2) { "" }
    var count = 0
    var chunkLength = 18
    var index = -1
    while (true) {
        // index starts at -1, so this lands on 0 for the first chunk; on later passes it steps
        // past the length character just read.
        index++
        decoded[count++] = decodeChars(44, encoded.substring(index, minOf(index + chunkLength, encoded.length)).toXorChars())
        index += chunkLength
        if (index >= encoded.length) break
        // After an 18-char chunk at 0..17, index is 18; the code of the char there becomes the
        // next chunk length, and the next pass starts at 19.
        chunkLength = encoded[index].code
    }
    // All slots start non-null and decodeChars never returns null, so the cast exposes no null.
    @Suppress("UNCHECKED_CAST")
    return decoded as Array<String>
}

/**
 * The ?. passes null when customItems has no entry for the key, instead of failing.
 */
suspend fun ApplicationManager.activateTool(entry: ApplicationManagerModelLocalEntryModel): Unit =
        activateApplication(entry.feedItem.applicationType, entry.channelId, entry.customItems.get(encodedStrings[0])?.feedItem)

/**
 * Only a one-character string is altered, XORed with 0x3D; the array is a fresh copy that
 * decodeChars may overwrite.
 */
private fun String.toXorChars(): CharArray =
    toCharArray().apply {
        if (size == 1)
            this[0] = (this[0].code xor 0x3D).toChar()
    }

// Decodes an obfuscated string literal with the key and a 7-entry table
private fun decodeChars(xor: Int, chars: CharArray): String =
        chars
            .withIndex()
            .fold(chars, { acc, (index, char) ->
                char.toShort().toInt().let { code ->
                    acc[index] = code
                        .xor(
                                xor
                                        .xor(
                                                when (index % 7) {
                                                    // The entry is picked by index % 7, so indexes 0, 7
                                                    // and 14 share one value and 6 and 13 fall to else;
                                                    // it is XORed with the key before the char.
                                                    0 -> 0x5F
                                                    1 -> 0x8
                                                    2 -> 0x4
                                                    3 -> 0x44
                                                    4 -> 0x7A
                                                    5 -> 0x56
                                                    else -> 0x3D
                                                }
                                        )
                        )
                        .toChar()
                }
                // fold returns this same array each step, so chars are replaced in place before
                // becoming an interned String.
                acc
            })
            .let(::String)
            .intern()
