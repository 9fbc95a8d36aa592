package compose.components

import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.datamodel.ApplicationIdAndChannel

/**
 * Asks this application manager to reorder the tools to the order of [toolKeys].
 *
 * @param toolKeys a list of [ApplicationIdAndChannel]s in their new order
 */
internal suspend fun ApplicationManager.moveToolItem(toolKeys: List<ApplicationIdAndChannel>) {
    this.reorderTools(toolKeys, messages[1])
}

private val messages: Array<String> = decodeTable("", '/'.code)

/**
 * Splits [packed] into length-prefixed entries and decodes each of them.
 * The first entry's length is [firstLength]; every later entry is preceded by a char holding its length.
 */
private fun decodeTable(packed: String, firstLength: Int): Array<String> {
    val result = Array<String?>(2) { "" }
    var count = 0
    var length = firstLength
    var start = -1
    while (true) {
        start++
        result[count++] = decode(103, unmask(packed.substring(start, minOf(start + length, packed.length))))
        start += length
        if (start >= packed.length) {
            break
        }
        length = packed[start].code
    }
    @Suppress("UNCHECKED_CAST")
    return result as Array<String>
}

// A single-char entry carries an extra mask on its only char.
private fun unmask(text: String): CharArray {
    val chars = text.toCharArray()
    if (chars.size == 1) {
        chars[0] = (chars[0].code xor 0x77).toChar()
    }
    return chars
}

// XORs every char with the key combined with a repeating seven-value mask.
private fun decode(key: Int, chars: CharArray): String {
    for (index in chars.indices) {
        val mask = when (index % 7) {
            0 -> 37
            1 -> 81
            2 -> 120
            3 -> 51
            4 -> 20
            5 -> 99
            else -> 119
        }
        chars[index] = (chars[index].code xor (key xor mask)).toChar()
    }
    return String(chars).intern()
}
