/*
 * Builds the app's link strings at load time by unpacking and XOR-decoding packed chunks, and
 * defines window sizes, paddings and theme-aware colors. The shared strings list feeds the URL
 * constants by index and also feeds generateReportIssueUrl, which adds removeOsesPrefix.
 * unpackStrings splits each blob, xorChars masks one-char chunks, and decodeString XORs each char
 * with a key and a seven-entry table. Top-level vals initialize in file order, so strings and
 * removeOsesPrefix must stay above the constants that read them.
 */
@file:JvmName("ConstantsKt")

package unnamed

import androidx.compose.ui.graphics.Color
import com.jetbrains.toolbox.Build
import com.jetbrains.toolbox.OS
import jewel.getUnit

/**
 * Joins both decoded lists; each constant below takes its entry by position, so reordering chunks
 * changes which value it gets.
 */
private val strings: List<String> = run {
    val table = intArrayOf(15, 68, 118, 85, 70, 122, 29)
    unpackStrings("", 35, 88, 0x1d, table) + unpackStrings("", 32, 70, 0x1d, table)
}

// Put in front of every OS name that goes into the report link
private val removeOsesPrefix: String =
    unpackStrings("", 14, 123, 0x5f, intArrayOf(79, 104, 84, 53, 79, 19, 95))[0]

@JvmField
val SHORTCUTS_URL = strings[0]
const val APP_WINDOW_WIDTH = 440
const val APP_WINDOW_HEIGHT = 700
const val APP_WINDOW_HEIGHT_SCREEN_RATIO = 0.8
const val APP_WINDOW_OFFSET = 5
@JvmField
val FAQ_URL = strings[8]
@JvmField
val JBA_REGISTER_URL = strings[12]
@JvmField
val BLOG_URL = strings[11]
@JvmField
val SPACE_REGISTER_URL = strings[10]
@JvmField
val HOMEPAGE_URL = strings[9]
/**
 * Computed once at load from the running OS and build version.
 */
val REPORT_ISSUE_URL = generateReportIssueUrl()
val APP_HORIZONTAL_PADDING = getUnit(3)
val APP_VERTICAL_PADDING = getUnit(2)
val HEADER_BACKGROUND = Color(0xFF121314)
val HOVER_BACKGROUND = FeatureColor(light = Color(0xFFEBF6FF), dark = Color(0xFF2E3338))
val MENU_HOVER_BACKGROUND = FeatureColor(light = HOVER_BACKGROUND.light, dark = Color(0xFF3E4347))
val SECONDARY_TEXT_COLOR = FeatureColor(light = Color(0xFF808080), dark = Color(0xFF989899))
val WARNING_TEXT_COLOR = FeatureColor(light = Color(0xFFCC8B00), dark = Color(0xFFEDA200))
val LINK_HOVER_COLOR = FeatureColor(light = Color(0xFF1264CC), dark = Color(0xFF7CBAF7))
val DIVIDER_COLOR = FeatureColor(light = Color(0xFFE5E9ED), dark = Color(0xFF5B5D5E))
val BORDER_COLOR = FeatureColor(light = Color(0xFFB8D1E5), dark = Color(0xFF5B5D5E))
val DIALOG_BACKGROUND = FeatureColor(light = Color.White, dark = Color(0xFF363A40))
val CALLOUT_BACKGROUND = FeatureColor(light = Color(0xFF101314), dark = Color(0xFF363A40))
/**
 * With only light given, dark defaults to it, so both themes share one color.
 */
val CALLOUT_TEXT_COLOR = FeatureColor(light = Color(0xFF989899))
val NEW_INDICATOR_CONTENT_COLOR = FeatureColor(light = Color.White)
val NEW_INDICATOR_BACKGROUND = FeatureColor(light = Color(0xFFEA368A))
val INPUT_PLACEHOLDER_COLOR = FeatureColor(light = Color(0xFFB9B9B9), dark = Color(0xFF656566))
/**
 * Keeps the OS names other than the current kernel, each prefixed and joined by strings[1]; if
 * kernelName equals strings[6], the argument holds prefixed strings[5] and strings[7], and if it
 * matches none, all three stay.
 */
private fun generateReportIssueUrl(): String {
    val oses = listOf(strings[5], strings[6], strings[7])
    val kernelName = OS.kernelName
    val removeOsesArg = oses
        .filterNot { it == kernelName }
        .joinToString(strings[1], transform = { removeOsesPrefix + it })
    return strings[3] + Build.version + strings[2] + removeOsesArg + strings[4] + kernelName
}

// Splits a blob of chunks, each after the first led by a char holding its length, and decodes every chunk
private fun unpackStrings(packed: String, firstLength: Int, key: Int, mask: Int, table: IntArray): List<String> {
    // An empty blob yields thirteen empty entries, keeping indices up to 12 in range.
    if (packed.isEmpty()) return List(13) { "" }
    val result = ArrayList<String>()
    var length = firstLength
    var index = 0
    while (true) {
        // substring throws if a length runs past the blob's end.
        result.add(decodeString(key, xorChars(packed.substring(index, index + length), mask), table))
        index += length
        if (index >= packed.length) break
        // Each later chunk's length is the code of the char before it; that char is skipped, not
        // decoded.
        length = packed[index].code
        index++
    }
    return result
}

private fun xorChars(s: String, mask: Int): CharArray {
    val chars = s.toCharArray()
    // Only single-char chunks get the mask; longer ones pass through unchanged.
    if (chars.size == 1) {
        chars[0] = (chars[0].code xor mask).toChar()
    }
    return chars
}

private fun decodeString(key: Int, chars: CharArray, table: IntArray): String {
    for (i in chars.indices) {
        // The table index wraps every seven chars, and XOR with the same key and table restores
        // the input.
        chars[i] = (chars[i].code xor (key xor table[i % 7])).toChar()
    }
    return String(chars).intern()
}
