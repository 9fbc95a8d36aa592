/*
 * Gives a Tab a composable, translated title by using the tab's name as the key for the current
 * localization. resourceKeys is unpacked once at file initialization from two blobs. __for_gettext
 * passes three of those keys to i18n.tr, but it is private and has no caller in this file.
 */
package navigation

import androidx.compose.runtime.Composable
import com.jetbrains.toolbox.Tab
import com.jetbrains.toolbox.demo.localI18n
import com.jetbrains.toolbox.i18n.i18n

private val resourceKeys: List<String> = mutableListOf<String>().also {
    unpackKeys("", 6, 13, it)
    unpackKeys("", 13, 15, it)
}

@Composable
fun Tab.getTitle(): String {
    val translations = localI18n.current
    // The tab's enum-style name serves directly as the translation key.
    return translations.tr(name)
}

/**
 * for l10n
 */
private fun __for_gettext() {
    i18n.tr(resourceKeys[5])
    i18n.tr(resourceKeys[2])
    i18n.tr(resourceKeys[1])
}

// The blob holds length-prefixed masked strings; each one is unmasked and appended to out.
private fun unpackKeys(blob: String, firstLength: Int, key: Int, out: MutableList<String>) {
    // An empty blob appends six entries so that indices 1, 2 and 5 still resolve.
    if (blob.isEmpty()) return repeat(6) { out += "" }
    var length = firstLength
    var index = -1
    while (true) {
        index++
        out += decrypt(key, prepare(blob.substring(index, index + length)))
        index += length
        if (index >= blob.length) {
            return
        }
        length = blob[index].code
    }
}

private fun prepare(text: String): CharArray {
    val chars = text.toCharArray()
    if (chars.size == 1) {
        // A one-char input gets an extra XOR with 7 before decrypt runs.
        chars[0] = (chars[0].code xor 7).toChar()
    }
    return chars
}

private fun decrypt(key: Int, chars: CharArray): String {
    for (index in chars.indices) {
        val mask = when (index % 7) {
            0 -> 62
            1 -> 97
            2 -> 114
            3 -> 62
            4 -> 101
            5 -> 102
            else -> 7
        }
        // Each char is XORed with key xor a mask chosen by index modulo 7.
        chars[index] = (chars[index].code xor (key xor mask)).toChar()
    }
    return String(chars).intern()
}
