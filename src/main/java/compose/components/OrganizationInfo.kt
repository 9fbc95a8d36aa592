/*
 * Renders tagged text for an organization domain, linking to the matching Space instance URL and
 * opening clicks through the OS integration manager. Its literals come from strings, built once at
 * file load by splitting two packed literals into chunks and XOR-decoding each chunk.
 */
package compose.components

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.jetbrains.toolbox.OSIntegrationManager
import com.jetbrains.toolbox.datamodel.SpaceServiceInstance
import com.jetbrains.toolbox.i18n.tra
import jewel.unit
import org.xnap.commons.i18n.I18n
import unnamed.APP_HORIZONTAL_PADDING

@Composable
fun OrganizationInfo(
    spaceInstances: List<SpaceServiceInstance>,
    domain: String,
    i18n: I18n,
    osIntegrationManager: OSIntegrationManager,
) {
    // The first instance with a matching domain wins. With no match, the URL is strings[0]
    // followed by the domain.
    val instanceURL = spaceInstances.firstOrNull { it.domain == domain }?.instanceUrl
        ?: (strings[0] + domain)
    // The first pair's value is the instance URL with strings[5] appended; the second pair is
    // fixed.
    val markdownText = i18n.tra(
        strings[1], strings[2] to instanceURL + strings[5], strings[3] to strings[4]
    )

    TaggedText(
        markdownText, Modifier.padding(
            horizontal = APP_HORIZONTAL_PADDING, vertical = 0.75.unit
        ), OpenUrlHandler(osIntegrationManager)
    )
}

private val strings: Array<String> = unpackStrings(
    "礞Xj巿",
    "意u\u0087D赿べ脧┬\u008E鮿脈榎)\uD8E1\uDEFD鳿Qg9峀輯戄6丗旑５")

// Splits two packed literals into length-prefixed chunks and decodes each chunk.
private fun unpackStrings(first: String, second: String): Array<String> {
    val result = ArrayList<String>()
    // Chunks of the first literal are appended before those of the second, so their indices in
    // strings come first.
    unpackInto(result, first, 8, 71)
    unpackInto(result, second, 11, 1)
    return result.toTypedArray()
}

private fun unpackInto(out: MutableList<String>, packed: String, firstLength: Int, key: Int) {
    // Each chunk after the first is preceded by one char whose code is its length. For example,
    // with length 3 on a 7-char input, chars 0–2 form chunk one. Char 3, with code 3, marks chars
    // 4–6 as chunk two, and then start reaches 7 and the loop ends.
    var length = firstLength
    var start = 0
    while (true) {
        out += decodeString(key, packed.substring(start, start + length))
        start += length
        if (start >= packed.length) break
        length = packed[start].code
        start++
    }
}

// XOR-decodes an encoded literal with the given key and a repeating 7-value mask.
private fun decodeString(key: Int, encoded: String): String {
    val chars = encoded.toCharArray()
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor 0x28).toChar()
    }
    for (index in chars.indices) {
        val mask = when (index % 7) {
            0 -> 64
            1 -> 9
            2 -> 53
            3 -> 106
            4 -> 10
            5 -> 30
            else -> 40
        }
        // The mask cycles with index mod 7, so chars 0 and 7 share mask 64.
        chars[index] = (chars[index].code xor (key xor mask)).toChar()
    }
    return String(chars).intern()
}
