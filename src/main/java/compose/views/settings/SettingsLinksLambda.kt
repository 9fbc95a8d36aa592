/*
 * Renders the settings tab's links: a homepage link and four tool links, each reporting a click
 * event with its own button value through the statistics manager. Link texts come from a string
 * table decoded once when this file's private values are initialized. The tool-link labels go
 * through i18n.tr before display, and the last link's URL is REPORT_ISSUE_URL.
 */
package compose.views.settings

import androidx.compose.runtime.Composable
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelAdditionalLink
import com.jetbrains.toolbox.fus.FusEnums
import com.jetbrains.toolbox.fus.FusFieldDescriptions
import com.jetbrains.toolbox.fus.FusGroupsIDs
import com.jetbrains.toolbox.manager.StatisticsManager
import compose.components.HomepageLink
import compose.components.ToolLink
import org.xnap.commons.i18n.I18n
import unnamed.REPORT_ISSUE_URL

// Two encoded blobs, each a run of chunks where every chunk after the first is prefixed by its length.
private val strings: Array<String> = run {
    val result = Array<String?>(17) { "" }
    var count = 0
    // Each triple gives a blob, the length of its first chunk and the XOR key for that blob;
    // decoded chunks fill result in order, so the first blob's chunks take the lowest indices.
    for ((blob, firstLength, key) in listOf(Triple("", 35, 20), Triple("", 32, 89))) {
        var index = -1
        var length = firstLength
        while (true) {
            index++
            result[count++] = decodeChars(key, maskChars(blob.substring(index, minOf(index + length, blob.length))))
            index += length
            if (index >= blob.length) break
            // The character right after a chunk holds the next chunk's length; the increment at
            // the loop top steps index past it.
            length = blob[index].code
        }
    }
    result.requireNoNulls()
}

private fun maskChars(text: String): CharArray {
    val chars = text.toCharArray()
    // Only a one-character chunk is changed here, by an extra XOR with 0x2d; longer chunks pass
    // through unchanged.
    if (chars.size == 1) {
        chars[0] = (chars[0].code xor 0x2d).toChar()
    }
    return chars
}

private fun decodeChars(key: Int, chars: CharArray): String {
    for (position in chars.indices) {
        // Each char is XORed with key XOR a salt picked by position mod 7, so the salt pattern
        // repeats every seven chars; position 8 uses salt 114, since 8 % 7 = 1.
        val salt = when (position % 7) {
            0 -> 51
            1 -> 114
            2 -> 17
            3 -> 36
            4 -> 111
            5 -> 50
            else -> 45
        }
        chars[position] = (chars[position].code xor (key xor salt)).toChar()
    }
    return String(chars).intern()
}

@Composable
internal operator fun SettingsLinksLambda.invoke() {
    HomepageLink(
        strings[3],
        strings[5],
        { statisticsManager.onSendCustomEvent(FusGroupsIDs.SETTINGS_TAB_BUTTON_CLICKED, FusFieldDescriptions.UISettings { it.button = FusEnums.UIButton.TOOLBOX } ) }
    )
    ToolLink(ApplicationManagerModelAdditionalLink(strings[13], i18n.tr(strings[7]), strings[2])) {
        statisticsManager.onSendCustomEvent(FusGroupsIDs.SETTINGS_TAB_BUTTON_CLICKED, FusFieldDescriptions.UISettings { it.button = FusEnums.UIButton.CUSTOM })
    }
    ToolLink(ApplicationManagerModelAdditionalLink(strings[1], i18n.tr(strings[11]), strings[0])) {
        statisticsManager.onSendCustomEvent(FusGroupsIDs.SETTINGS_TAB_BUTTON_CLICKED, FusFieldDescriptions.UISettings { it.button = FusEnums.UIButton.HELP })
    }
    ToolLink(ApplicationManagerModelAdditionalLink(strings[16], i18n.tr(strings[9]), strings[14])) {
        statisticsManager.onSendCustomEvent(FusGroupsIDs.SETTINGS_TAB_BUTTON_CLICKED, FusFieldDescriptions.UISettings { it.button = FusEnums.UIButton.PRIVACY_POLICY })
    }
    ToolLink(ApplicationManagerModelAdditionalLink(strings[8], i18n.tr(strings[12]), REPORT_ISSUE_URL)) {
        statisticsManager.onSendCustomEvent(FusGroupsIDs.SETTINGS_TAB_BUTTON_CLICKED, FusFieldDescriptions.UISettings { it.button = FusEnums.UIButton.REPORT_AN_ISSUE })
    }
}

internal class SettingsLinksLambda(
    val i18n: I18n,
    val statisticsManager: StatisticsManager,
)
