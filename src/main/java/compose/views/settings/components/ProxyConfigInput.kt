/*
 * Renders a text input bound to the proxy configuration URL in the shared settings state. Each
 * edit goes through ProxyUrlUpdater into the SettingsManager settings flow. The input's label is
 * the first string in a table that is rebuilt at load time from a packed, XOR-encoded string.
 */
package compose.views.settings.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.jetbrains.toolbox.SettingsManager
import com.jetbrains.toolbox.datamodel.SelfSettings
import jewel.Input
import org.xnap.commons.i18n.I18n

// Packed encoded strings: the first chunk has 17 chars, every later chunk is prefixed by its length.
private val labels: Array<String> = run {
    val packed = ""
    val result = Array<String?>(2) { "" }
    var count = 0
    var chunkLength = 17
    var index = -1
    // Each pass decodes one chunk. The index is then left on the next chunk's length character,
    // which the loop's increment skips before the next chunk is read.
    while (true) {
        index++
        result[count++] = decode(89, prepare(packed.substring(index, minOf(index + chunkLength, packed.length))))
        index += chunkLength
        if (index >= packed.length) {
            break
        }
        chunkLength = packed[index].code
    }
    @Suppress("UNCHECKED_CAST")
    result as Array<String>
}

/**
 * A one-character chunk gets an extra XOR with 0x71 before the shared per-position decoding.
 */
private fun prepare(value: String): CharArray {
    val chars = value.toCharArray()
    if (chars.size == 1) {
        chars[0] = (chars[0].code xor 0x71).toChar()
    }
    return chars
}

private fun decode(seed: Int, chars: CharArray): String {
    for (i in chars.indices) {
        // The key cycles with period 7 over character positions and is XORed with seed, so each
        // character is XORed with seed xor key.
        val key = when (i % 7) {
            0 -> 53
            1 -> 49
            2 -> 78
            3 -> 70
            4 -> 11
            5 -> 115
            else -> 113
        }
        chars[i] = (chars[i].code xor (seed xor key)).toChar()
    }
    return String(chars).intern()
}

internal class ProxyConfigInput(
    private val i18n: I18n,
    private val settingsDelegate: State<SelfSettings>,
    private val settingsManager: SettingsManager
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(thisRow: RowScope) {
        Input(
            value = settingsDelegate.value.proxy.configurationUrl,
            onChange = ProxyUrlUpdater(settingsManager = settingsManager),
            label = i18n.tr(labels[0]),
        )
    }
}
