/*
 * Fills a services-action telemetry record for a login from the service tab, using the generator
 * given at construction and a service name from a private string table. The table is built once by
 * splitting a packed string into chunks, each after the first led by a length character, and
 * decoding each chunk with a keyed XOR.
 */
package compose.components

import com.jetbrains.toolbox.fus.FusEnums.UIAction
import com.jetbrains.toolbox.fus.FusEnums.UIGenerator
import com.jetbrains.toolbox.fus.FusEnums.UISource
import com.jetbrains.toolbox.fus.FusFieldDescriptions.UIServiceAction

/**
 * Fills UI action events for login telemetry tracking inside Fus counters.
 */
class LoginEventFiller(
    private val eventGenerator: UIGenerator
) : (UIServiceAction) -> Unit {
    override fun invoke(action: UIServiceAction) {
        action.action = UIAction.LOGIN
        action.generator = eventGenerator
        action.source = UISource.SERVICE_TAB
        action.service = loginValues[1]
    }
}

/**
 * String table decoded from length-prefixed encrypted chunks.
 */
@Suppress("UNCHECKED_CAST")
private val loginValues: Array<String> = run {
    val values = Array<String?>(2) { "" }
    var count = 0
    val packed = ""
    val length = "".length
    // The first chunk has no length prefix, so its length starts at 15; later lengths come from
    // the character at the current index.
    var chunkLength = '\u000f'.code
    var index = -1
    while (true) {
        index++
        values[count++] = decodeLoginValue(52, loginValueChars(packed.substring(index, minOf(index + chunkLength, packed.length))))
        index += chunkLength
        if (index >= length) {
            break
        }
        chunkLength = packed[index].code
    }
    values as Array<String>
}

private fun loginValueChars(s: String): CharArray {
    val chars = s.toCharArray()
    if (chars.size == 1) {
        // One-character chunks get an extra XOR with 9 before the shared decoder runs.
        chars[0] = (chars[0].code xor 9).toChar()
    }
    return chars
}

// XORs each char with the key and a position-dependent mask
private fun decodeLoginValue(key: Int, chars: CharArray): String {
    for (i in chars.indices) {
        val mask = when (i % 7) {
            0 -> 125
            1 -> 88
            2 -> 51
            3 -> 76
            4 -> 64
            5 -> 68
            else -> 9
        }
        // The mask depends on the position mod 7, so its pattern repeats every seven characters.
        chars[i] = (chars[i].code xor (key xor mask)).toChar()
    }
    return String(chars).intern()
}
