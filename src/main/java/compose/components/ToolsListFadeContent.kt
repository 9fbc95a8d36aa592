/*
 * Shows an update-all control that fades in only while the filter is empty and some local entry
 * has a defaultUpdate and no progress. Its text comes from a table built once when the file
 * initializes and is passed through i18n.tr. The hotkey and the button share one callback, which
 * launches updateAllInstalledApplications in applicationManager's scope.
 */
package compose.components

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.ModelJson
import com.jetbrains.toolbox.manager.StatisticsManager
import compose.components.decorations.FadeInOut
import compose.jewel.BoxWithHotkey
import compose.navigation.UpdateAll
import kotlinx.coroutines.launch
import org.xnap.commons.i18n.I18n

// Texts are stored encoded as chunks, each prefixed by its length, and XOR-decoded on first use
private val fadeContentTexts: Array<String?> = run {
    val encoded = ""
    val texts = Array<String?>(3) { "" }
    var count = 0
    // The first chunk has a fixed length; every later chunk takes its length from the character
    // just before it, and the increment at the top of the loop steps past that length character.
    var chunkLength = 10
    var start = -1
    while (true) {
        start++
        texts[count++] = decodeText(43, decodeChars(encoded.substring(start, minOf(start + chunkLength, encoded.length))))
        start += chunkLength
        if (start >= encoded.length) break
        chunkLength = encoded[start].code
    }
    texts
}

private fun decodeChars(text: String): CharArray {
    val chars = text.toCharArray()
    // Only single-character chunks get this extra XOR before decodeText runs.
    if (chars.size == 1) {
        chars[0] = (chars[0].code xor 0x1b).toChar()
    }
    return chars
}

private fun decodeText(key: Int, chars: CharArray): String {
    for (index in chars.indices) {
        val mask = when (index % 7) {
            0 -> 78
            1 -> 11
            2 -> 108
            3 -> 48
            4 -> 79
            5 -> 109
            else -> 27
        }
        // Each char is XORed with the key combined with a mask picked by its index modulo 7, so
        // the masks repeat every seven characters.
        chars[index] = (chars[index].code xor (key xor mask)).toChar()
    }
    return String(chars).intern()
}

@Composable
internal fun ToolsListFadeContent(
    filter: String,
    model: ModelJson,
    i18n: I18n,
    applicationManager: ApplicationManager,
    statisticsManager: StatisticsManager
) {
    FadeInOut(filter.isEmpty() && model.local.any { it.defaultUpdate != null && it.progress == null }) {
        val updateAllApplications: () -> Unit = {
            applicationManager.launch {
                applicationManager.updateAllInstalledApplications()
            }
        }
        // Entry 1 of the table serves as both the tooltip and the button label.
        val text = i18n.tr(fadeContentTexts[1])
        BoxWithHotkey(
            hotkey = UpdateAll,
            tooltip = text,
            action = updateAllApplications,
            block = {
                Row(
                    modifier = Modifier.padding(
                        start = 16.dp,
                        end = 16.dp,
                        bottom = 8.dp
                    ),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // UpdateAllButtonContent returns a composable lambda, which is invoked right
                    // away inside the Row.
                    UpdateAllButtonContent(text, statisticsManager, updateAllApplications)()
                }
            }
        )
    }
}
