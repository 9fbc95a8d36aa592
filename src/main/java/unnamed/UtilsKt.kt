/*
 * Builds localized "time ago" text, ties subscription lifetimes to Compose composition, and
 * inserts soft hyphens into strings. A string table is decoded by XOR once when the file loads,
 * and its entries serve as singular and plural message keys for I18n lookups. The two effect
 * helpers run a caller block on entry and release what it registered on dispose.
 */
package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectScope

import com.jetbrains.toolbox.Subscription
import com.jetbrains.toolbox.demo.LocalApplicationWindow
import com.jetbrains.toolbox.demo.LocalI18n

import compose.ApplicationWindow
import compose.Shortcut

import org.xnap.commons.i18n.I18n

// Decodes the string table: chunks of the first block use key 30, chunks of the second block key 115.
private fun buildStrings(): Array<String?> {
    val result = Array<String?>(32) { "" }
    var resultIndex = 0
    var s = ""
    var length = s.length
    var c = 11.toChar()
    var index = -1
    var key = 30
    var secondBlock = false
    while (true) {
        // Each chunk's length is the code of the char just before it; the first length comes from
        // the starting value of c.
        index++
        val chunk = s.substring(index, minOf(index + c.code, s.length))
        result[resultIndex++] = decodeString(key, decodeChars(chunk))
        index += c.code
        if (index < length) {
            c = s[index]
            continue
        }
        if (secondBlock) break
        s = ""
        length = s.length
        c = 50.toChar()
        index = -1
        key = 115
        secondBlock = true
    }
    return result
}

private fun decodeString(i: Int, cs: CharArray): String {
    for (position in cs.indices) {
        val c = cs[position]
        // The mask cycles with period 7, so position 8 uses mask 74, and with key 30 the char is
        // XORed with 84.
        val mask = when (position % 7) {
            0 -> 37
            1 -> 74
            2 -> 53
            3 -> 106
            4 -> 116
            5 -> 2
            else -> 113
        }
        cs[position] = (c.code xor (i xor mask)).toChar()
    }
    // Interning lets identical decoded keys share one instance.
    return String(cs).intern()
}

private fun decodeChars(s: String): CharArray {
    val cs = s.toCharArray()
    // A one-char chunk gets an extra XOR with 113 before the positional decoding.
    if (cs.size == 1) {
        cs[0] = (cs[0].code xor 113).toChar()
    }
    return cs
}

private val strings = buildStrings()

@Composable
fun humanizedRelativeTime(timestamp: Long): String {
    val i18nProvider: I18n = LocalI18n.current
    // The difference is in whole seconds, and a future timestamp gives a negative value, which
    // takes the first branch.
    val diff = (System.currentTimeMillis() - timestamp) / 1000
    return when {
        diff < 60 -> i18nProvider.tr(strings[12])
        diff < 3600 -> i18nProvider.trn(strings[8], strings[13], diff / 60, diff / 60)
        // For example, a difference of 7200 falls here and yields a count of 2.
        diff < 86400 -> i18nProvider.trn(strings[23], strings[18], diff / 3600, diff / 3600)
        diff < 604800 -> i18nProvider.trn(strings[1], strings[26], diff / 86400, diff / 86400)
        // Months count as 30 days and years as 365 days.
        diff < 2592000 -> i18nProvider.trn(strings[17], strings[9], diff / 604800, diff / 604800)
        diff < 31536000 -> i18nProvider.trn(strings[0], strings[5], diff / 2592000, diff / 2592000)
        else -> i18nProvider.trn(strings[21], strings[4], diff / 31536000, diff / 31536000)
    }
}

@Composable
@Suppress("UNUSED")
fun <T> DisposableSignalSubscription(block: DisposableEffectScope.() -> Subscription<T>) {
    // The Unit key runs the block once when entering composition and disposes the subscription on
    // leaving.
    DisposableEffect(Unit) {
        val subscription = block()
        onDispose {
            subscription.dispose()
        }
    }
}

@Composable
@Suppress("UNUSED")
fun DisposableShortcutSubscription(input: Any, block: ShortcutSubscriptionScope.() -> Unit) {
    val appWindow: ApplicationWindow = LocalApplicationWindow.current
    // Keying on input disposes the old shortcuts and reruns the block whenever input changes.
    DisposableEffect(input) {
        val subscriptions = mutableListOf<Shortcut>()
        block(ShortcutSubscriptionScope(subscriptions, appWindow))
        DisposableShortcutSubscriptionOnDispose(subscriptions, appWindow)
    }
}

/**
 * Appends a soft hyphen after every char, including the last, so "ab" becomes a, hyphen, b,
 * hyphen.
 */
fun String.breakable(): String =
    fold(StringBuilder()) { builder, c -> builder.append(c).append('\u00AD') }.toString()
