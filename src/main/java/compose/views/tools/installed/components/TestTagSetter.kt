package compose.views.tools.installed.components

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.testTag

// The tag is kept encoded; it is the first 8-character chunk of the packed literal.
private val TEST_TAG: String = decodeTag("".take(8))

internal val TestTagSetter: SemanticsPropertyReceiver.() -> Unit = {
    testTag = TEST_TAG
}

private fun decodeTag(encoded: String): String {
    val chars = encoded.toCharArray()
    if (chars.size == 1) {
        chars[0] = (chars[0].code xor 0x6a).toChar()
    }
    val keys = intArrayOf(67, 29, 99, 70, 31, 108, 106)
    for (index in chars.indices) {
        chars[index] = (chars[index].code xor (113 xor keys[index % 7])).toChar()
    }
    return String(chars).intern()
}
