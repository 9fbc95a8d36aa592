/*
 * Declares the LocalNavigator composition local and a composable that picks the label for a back
 * action. getBackLabel reads the navigator's previous screen. For the main screen it returns the
 * translated name of the current main tab, for any other screen that screen's title, and a
 * translated entry from resourceKeys when there is no screen or no title. resourceKeys is filled
 * once at file initialization by two unpackKeys calls.
 */
package navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf
import com.jetbrains.toolbox.demo.localI18n
import compose.navigation.Navigator

private val resourceKeys: List<String> = mutableListOf<String>().also {
    unpackKeys("", 28, 96, it)
    unpackKeys("", 15, 91, it)
}

val LocalNavigator: ProvidableCompositionLocal<Navigator> =
    compositionLocalOf(defaultFactory = LocalNavigatorFactory)
/**
 * Exposes the same instance as LocalNavigator as a plain JVM field.
 */
@JvmField val localNavigator = LocalNavigator

@Composable
fun getBackLabel(navigator: Navigator): String {
    val translations = localI18n.current
    val previousScreen = navigator.previousScreen.value
    return if (previousScreen == Screen.Main) {
        translations.tr(navigator.mainPageTab.name)
    } else {
        // Reached both when previousScreen is null and when its title is null.
        previousScreen?.title ?: translations.tr(resourceKeys[4])
    }
}

// The blob holds length-prefixed masked strings; each one is unmasked and appended to out.
private fun unpackKeys(blob: String, firstLength: Int, key: Int, out: MutableList<String>) {
    // An empty blob appends five entries so that index 4 still resolves. repeat returns Unit,
    // matching this function's return type.
    if (blob.isEmpty()) return repeat(5) { out += "" }
    var length = firstLength
    var index = -1
    while (true) {
        // Trace: with firstLength 3 and an 8-char blob whose char 3 has code 4, the chunks are
        // 0..3 and then 4..8. After the second chunk index reaches 8 and the loop returns.
        index++
        out += decrypt(key, prepare(blob.substring(index, index + length)))
        index += length
        if (index >= blob.length) {
            return
        }
        // The char right after each chunk holds the next chunk's length as its code. The index++
        // on the next pass steps over it.
        length = blob[index].code
    }
}

private fun prepare(text: String): CharArray {
    val chars = text.toCharArray()
    if (chars.size == 1) {
        chars[0] = (chars[0].code xor 0x33).toChar()
    }
    return chars
}

private fun decrypt(key: Int, chars: CharArray): String {
    for (index in chars.indices) {
        val mask = when (index % 7) {
            0 -> 81
            1 -> 32
            2 -> 69
            3 -> 47
            4 -> 111
            5 -> 95
            else -> 51
        }
        chars[index] = (chars[index].code xor (key xor mask)).toChar()
    }
    return String(chars).intern()
}
