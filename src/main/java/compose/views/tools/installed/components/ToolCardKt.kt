/*
 * Renders one installed tool as a card whose description joins the version and build, with a
 * log-locating button only when the tool's settings carry an intellij entry, and a release-notes
 * link only when whatsNew is present. The separator, image-name suffix and button label come from
 * private string tables that are XOR-decoded when the file initialises, so they are ready before
 * ToolCard first runs.
 */
package compose.views.tools.installed.components

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import com.jetbrains.toolbox.SnackbarInfo
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.datamodel.logsDirectory
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalOsIntegration
import com.jetbrains.toolbox.demo.LocalSnackbarManager
import com.jetbrains.toolbox.fus.FusEnums.UISource
import compose.components.WhatsNewInToolLink
import compose.components.layout.Card
import compose.components.layout.DefaultItemContentPadding
import jewel.Button
import jewel.ImageFromDataUrl
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Both calls append to one list, so the second call's entries follow the first call's, and
 * strings[1] comes from the first call.
 */
private val strings: Array<String> = ArrayList<String>(5).also {
    decodeTable("", 4, 124, 0x33, ::mainMask, it)
    decodeTable("", 28, 120, 0x33, ::mainMask, it)
}.toTypedArray()

private val imageNameSuffix: String = decode(56, toChars("", 0x79), ::imageMask)

private val buttonStrings: Array<String> = ArrayList<String>(3).also {
    decodeTable("", 10, 60, 0x11, ::buttonMask, it)
}.toTypedArray()

/**
 * A [Card] representing an installed tool: its icon, name, version and build,
 * a button that locates the tool's log file (IntelliJ-based tools only),
 * and a link to the release notes when they are available.
 */
@Composable
fun ToolCard(
    tool: ApplicationManagerModelLocalEntryModel,
    contentPadding: PaddingValues = DefaultItemContentPadding,
) {
    // The locals are read during composition because the click handler runs outside it and can
    // only use these captured values.
    val snackbarManager = LocalSnackbarManager.current
    val osIntegrationManager = LocalOsIntegration.current
    val i18n = LocalI18n.current
    val feedItem = tool.feedItem
    Card(
        name = feedItem.name,
        description = feedItem.version + strings[1] + feedItem.build,
        icon = {
            ImageFromDataUrl(feedItem.iconUrl, feedItem.name + imageNameSuffix)
        },
        contentPadding = contentPadding,
        action = if(tool.settingsModel.intellij == null) null else {
            {
                Button(i18n.tr(buttonStrings[1]), {
                    // GlobalScope is not tied to the composition, so this job keeps running even
                    // if the card leaves the screen.
                    GlobalScope.launch {
                        // Returns early only when a logs directory exists and locating it reports
                        // true; a null directory or a false result falls through to the not-found
                        // snackbar.
                        if (tool.logsDirectory?.let { osIntegrationManager.locateToolLogFile(it) } == true) return@launch
                        val showSnackbar = SnackbarInfo.toolLogsNotFound(feedItem.name)
                        snackbarManager.showSnackbar(showSnackbar)
                    }
                })
            }
        },
        links = if(feedItem.whatsNew == null) null else {
            { WhatsNewInToolLink(tool, UISource.TOOL_SETTINGS, true)}
        }
    )
}

// Decoding of the obfuscated string tables.

private fun toChars(data: String, singleCharMask: Int): CharArray {
    // Only a one-character input gets the extra XOR with singleCharMask; longer inputs are
    // returned unchanged.
    val chars = data.toCharArray()
    if (chars.size == 1) {
        chars[0] = (chars[0].code xor singleCharMask).toChar()
    }
    return chars
}

private fun decode(key: Int, chars: CharArray, mask: (Int) -> Int): String {
    for (index in chars.indices) {
        // The mask repeats every seven characters; with key 124 and mainMask, index 8 uses slot 1,
        // so the character is XORed with 124 xor 26 = 102.
        chars[index] = (chars[index].code xor (key xor mask(index % 7))).toChar()
    }
    return String(chars).intern()
}

// Each entry is preceded by its length, except the first one whose length is given.
private fun decodeTable(
    data: String,
    firstLength: Int,
    key: Int,
    singleCharMask: Int,
    mask: (Int) -> Int,
    out: MutableList<String>,
) {
    if (data.isEmpty()) return repeat(5) { out.add("") }
    var length = firstLength
    var index = -1
    // The first entry starts at 0 and spans firstLength characters. After each entry, the next
    // character's code gives the following entry's length, and index++ skips past that length
    // character; with firstLength 4, the length sits at 4 and the next entry starts at 5.
    while (true) {
        index++
        out.add(decode(key, toChars(data.substring(index, index + length), singleCharMask), mask))
        index += length
        if (index >= data.length) break
        length = data[index].code
    }
}

/**
 * index % 7 only yields 0 to 6, so slot 6 is the one value that reaches else.
 */
private fun mainMask(slot: Int): Int = when (slot) {
    0 -> 117
    1 -> 26
    2 -> 102
    3 -> 74
    4 -> 70
    5 -> 46
    else -> 51
}

/**
 * Used only for imageNameSuffix.
 */
private fun imageMask(slot: Int): Int = when (slot) {
    0 -> 87
    1 -> 120
    2 -> 50
    3 -> 3
    4 -> 15
    5 -> 85
    else -> 121
}

/**
 * Used only for buttonStrings.
 */
private fun buttonMask(slot: Int): Int = when (slot) {
    0 -> 54
    1 -> 72
    2 -> 17
    3 -> 61
    4 -> 116
    5 -> 80
    else -> 17
}
