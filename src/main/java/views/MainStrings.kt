/*
 * Builds the 36-entry mainStrings table once, walking an encoded string segment by segment and
 * storing each decodeMainString result in order. A first pass uses key 96; a second pass resets
 * the text and position and uses key 39, and reaching its end finishes the table.
 */
package views

private var markers: Array<String?>? = null

// Decodes the string table in two passes; each segment's length is read from the character before it.
internal val mainStrings: Array<String?> = run {
    // Slots that decoding never reaches keep the empty default, and count is the next slot to
    // fill.
    val ss = Array<String?>(36) { "" }
    val ss1 = arrayOfNulls<String>(1)
    var count = 0
    var encString = ""
    storeMarkers(ss1)
    var length = 25
    // Starting at -1 lets the increment land on index 0, and it later skips each length character.
    var start = -1
    outer@ while (true) {
        var key = 96
        start++
        var chunk = encString.substring(start, minOf(start + length, encString.length))
        var mode = -1
        while (true) {
            val decoded = decodeMainString(key, chunk)
            when (mode) {
                0 -> {
                    ss[count++] = decoded
                    start += length
                    if (start < encString.length) {
                        // The character's code becomes the next segment length, so 'A' gives 65.
                        length = encString[start].code
                    } else {
                        break@outer
                    }
                }

                else -> {
                    ss[count++] = decoded
                    start += length
                    if (start < encString.length) {
                        length = encString[start].code
                        continue@outer
                    }
                    // Resetting here starts the second pass from index 0 with length 7.
                    encString = ""
                    length = 7
                    start = -1
                }
            }
            key = 39
            start++
            chunk = encString.substring(start, minOf(start + length, encString.length))
            mode = 0
        }
    }
    ss
}
