/*
 * Builds a small message table when the file loads, and supplies a decline callback that hides the
 * window and then exits asynchronously, passing the statistics manager and the second message to
 * exitGracefully.
 */
package compose.views

import com.jetbrains.toolbox.exitGracefully
import com.jetbrains.toolbox.manager.StatisticsManager
import compose.ApplicationWindow
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Length-prefixed chunks, each decoded with decodeMessage.
private val messages: Array<String> = run {
    val encoded = ""
    val result = Array<String?>(2) { "" }
    var count = 0
    // The first chunk is 47 characters long, and each later chunk's length is read from the single
    // character just before it.
    var chunkLength = 47
    var pos = -1
    while (true) {
        pos++
        result[count++] = decodeMessage(77, encoded.substring(pos, minOf(pos + chunkLength, encoded.length)))
        pos += chunkLength
        if (pos >= encoded.length) break
        chunkLength = encoded[pos].code
    }
    @Suppress("UNCHECKED_CAST")
    (result as Array<String>)
}

private fun decodeMessage(key: Int, text: String): String {
    val chars = text.toCharArray()
    // A one-character input gets an extra xor with 0x72 before the positional pass.
    if (chars.size == 1) chars[0] = (chars[0].code xor 0x72).toChar()
    for (i in chars.indices) {
        // The mask cycles with the character index modulo 7 and is combined with the key before
        // each xor.
        val mask = when (i % 7) {
            0 -> 37
            1 -> 83
            2 -> 25
            3 -> 96
            4 -> 70
            5 -> 59
            else -> 114
        }
        chars[i] = (chars[i].code xor (key xor mask)).toChar()
    }
    return String(chars).intern()
}

internal class EndUserAgreementDecline(
    private val window: ApplicationWindow,
    private val coroutineScope: CoroutineScope,
    private val statisticsManager: StatisticsManager
) : () -> Unit {
    override fun invoke() {
        window.window?.isVisible = false
        coroutineScope.launch { exitGracefully(statisticsManager, messages[1]) }
    }
}
