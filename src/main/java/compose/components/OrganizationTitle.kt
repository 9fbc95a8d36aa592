/*
 * Shows an organization's name, uppercased, as an icon title, with a description translated from a
 * key that is decoded once at file load.
 */
package compose.components

import androidx.compose.runtime.Composable
import compose.components.layout.ItemTitle
import org.xnap.commons.i18n.I18n

@Composable
fun OrganizationTitle(
    organizationName: String,
    i18n: I18n,
) {
    ItemTitle(
        iconContent = titleSpaceIconContent,
        title = organizationName.uppercase(),
        displayIcon = true,
        iconDescription = organizationName,
        description = i18n.tr(titleKey)
    )
}

/**
 * Decoded with key 90 when the file's top-level properties initialize, so every composition reuses
 * the same key string.
 */
private val titleKey: String = decodeString(90, "铰X缂╼i(鯨)7鯶锵员W眐l唪把QZ粛椪臨H◎7┿┯ヤ窭ι├o│ō彂")

// XOR-decodes an encoded literal with the given key and a repeating 7-value mask.
private fun decodeString(key: Int, encoded: String): String {
    val chars = encoded.toCharArray()
    if (chars.size < 2) {
        // Only a one-char literal gets this extra XOR with 0x0e; longer literals skip it.
        chars[0] = (chars[0].code xor 0xe).toChar()
    }
    for (index in chars.indices) {
        val mask = when (index % 7) {
            0 -> 109
            1 -> 90
            2 -> 26
            3 -> 59
            4 -> 49
            5 -> 69
            else -> 14
        }
        // Each char is XORed with 90 XOR its position's mask. For example, index 7 reuses mask 109
        // like index 0.
        chars[index] = (chars[index].code xor (key xor mask)).toChar()
    }
    return String(chars).intern()
}
