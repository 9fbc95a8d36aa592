/*
 * Renders the available-tool overview as a two-tab switch: an overview tab and a versions tab.
 * Their titles come from a string table decoded once when the file loads and are translated
 * through I18n. The selected index lives in caller-owned MutableState. Switching goes through
 * OverviewTabSwitchAction, which updates that state and logs the change, and reading the state
 * here makes the switch show the new index.
 */
package compose.views.tools.available

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteEntryModel
import com.jetbrains.toolbox.manager.StatisticsManager
import compose.components.TabSwitch
import compose.components.TabSwitchItemTitleImpl
import org.xnap.commons.i18n.I18n

@Composable
internal fun OverviewTabsContent(
    i18n: I18n,
    tool: ApplicationManagerModelRemoteEntryModel,
    statisticsManager: StatisticsManager,
    selectedTab: MutableState<Int>,
) {
    // Only entries 0 and 3 of the decoded table are used as titles. The second tab is flagged as
    // the last one.
    TabSwitch(
        items = listOf(
            TabSwitchItemTitleImpl(
                title = i18n.tr(decodedStrings[0]),
                content = { OverviewToolOverviewContent(tool = tool) },
            ),
            TabSwitchItemTitleImpl(
                title = i18n.tr(decodedStrings[3]),
                isLast = true,
                content = {
                    OverviewToolVersionsContent(
                        tool = tool,
                        statisticsManager = statisticsManager,
                    )
                },
            ),
        ),
        selectedTabIndex = selectedTab.value,
        onSwitch = OverviewTabSwitchAction(
            statisticsManager = statisticsManager,
            selectedTab = selectedTab,
        ),
    )
}

/**
 * Built when the file's top-level properties initialize, so decoding runs once before any title
 * lookup.
 */
private val decodedStrings: Array<String?> = buildDecodedStrings()

// Reads the obfuscated string table: two length-prefixed parts, each decoded with its own key.
private fun buildDecodedStrings(): Array<String?> {
    // There are four slots, filled in order through k with one string per loop pass. The two parts
    // together must give exactly four chunks, or k runs past the array.
    val result = Array<String?>(4) { "" }
    var dataString = ""
    var dataLength = dataString.length
    var chunkLength = '\b'.code
    var key = 35
    var lastPart = false
    var k = 0
    var i = -1
    // The first chunk's length is preset rather than read, so i starts at -1 and the increment
    // lands on 0. On later passes the increment steps over the length char that the previous pass
    // read.
    while (true) {
        i++
        result[k] = decodeString(
            key,
            dataString.substring(i, minOf(i + chunkLength, dataString.length)).toCharArrayXor(),
        )
        k++
        i += chunkLength
        if (i < dataLength) {
            chunkLength = dataString[i].code
            continue
        }
        // When the first part runs out, the loop restarts on the second part with its own preset
        // length and key. It stops when that part ends.
        if (lastPart) break
        dataString = ""
        dataLength = dataString.length
        chunkLength = '\u0013'.code
        key = 62
        lastPart = true
        i = -1
    }
    return result
}

private fun String.toCharArrayXor(): CharArray {
    val chars = toCharArray()
    // A single-char chunk gets one extra XOR with a fixed value before the shared pass.
    if (chars.size == 1) {
        chars[0] = (chars[0].code xor 0x6d).toChar()
    }
    return chars
}

private fun decodeString(key: Int, chars: CharArray): String {
    for (index in chars.indices) {
        // The mask cycles every seven chars and is combined with the part key, so each char is
        // XORed with key xor mask. For example, index 8 gives 8 % 7 = 1, which picks mask 5.
        val mask = when (index % 7) {
            0 -> 55
            1 -> 5
            2 -> 109
            3 -> 30
            4 -> 99
            5 -> 115
            else -> 109
        }
        chars[index] = (chars[index].code xor (key xor mask)).toChar()
    }
    // Interning makes equal decoded strings share one String instance.
    return String(chars).intern()
}
