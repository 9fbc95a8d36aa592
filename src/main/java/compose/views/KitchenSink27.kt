/*
 * Decodes one content description once at file initialization with key 5, and draws the Settings
 * icon with it and the values 2.unit and 3.unit.
 */
package compose.views

import androidx.compose.runtime.Composable
import jewel.Icon
import jewel.unit
import jewel.icons.Icon
import jewel.icons.icon.Settings

private fun scrambleChars(s: String): CharArray {
    val cs = s.toCharArray()
    // A lone character is XORed with 0x4e before the per-position XOR in decodeString.
    if (cs.size == 1) {
        cs[0] = (cs[0].code xor 0x4e).toChar()
    }
    return cs
}

private fun decodeString(i: Int, cs: CharArray): String {
    for (j in cs.indices) {
        val k = when (j % 7) {
            0 -> 114
            1 -> 1
            2 -> 31
            3 -> 48
            4 -> 70
            5 -> 54
            else -> 78
        }
        cs[j] = (cs[j].code xor (i xor k)).toChar()
    }
    return String(cs).intern()
}

private val contentDescription: String = decodeString(5, scrambleChars(""))

internal val KitchenSink27: @Composable () -> Unit = {
    Icon(
        Icon.Settings,
        contentDescription,
        2.unit,
        3.unit
    )
}
