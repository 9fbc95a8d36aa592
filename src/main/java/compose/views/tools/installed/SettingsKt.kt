/*
 * Shows an installed tool's screen with two tabs, settings and about, and a footer with update
 * controls. The tab titles are looked up through the translator, using entries from a string table
 * that is decoded once when the file loads. The selected tab is saved per tool name and version.
 * Each tab switch logs a statistics event that records which tab was opened.
 */
package compose.views.tools.installed

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.unit.dp
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.demo.localI18n
import com.jetbrains.toolbox.demo.localStatisticsManager
import com.jetbrains.toolbox.fus.Fus.Counters.UI
import com.jetbrains.toolbox.fus.FusEnums.UIAction
import com.jetbrains.toolbox.fus.FusEnums.UIGenerator
import com.jetbrains.toolbox.fus.FusEnums.UITab
import compose.components.TabSwitch
import compose.components.TabSwitchItemTitleImpl
import compose.components.DefaultTabSwitchContentPadding
import compose.views.tools.installed.components.ToolAbout
import compose.views.tools.installed.components.ToolSettings
import compose.views.tools.installed.components.ToolUpdateFooter
import components.layout.View
import org.xnap.commons.i18n.I18n
import unnamed.APP_HORIZONTAL_PADDING

// Encoded string table: each segment is a run of length-prefixed chunks decoded with its own key.
private val tabStrings: Array<String?> = Array<String?>(4) { "" }.also { table ->
    var count = 0
    // Each triple holds the encoded data, the length of its first chunk, and the key offset passed
    // to decode.
    for ((data, firstLength, off) in listOf(Triple("", 19, 47), Triple("", 5, 110))) {
        var max = firstLength
        var x = 0
        while (true) {
            // Each decoded chunk fills the next slot, so the chunks of all segments fill the table
            // in order.
            table[count++] = decode(off, toXorChars(data.substring(x, minOf(x + max, data.length))))
            x += max
            if (x >= data.length) break
            // After the first chunk, the length of each chunk is stored in the character just
            // before it, and that character is skipped.
            max = data[x].code
            x++
        }
    }
}

@Composable
fun Settings(model: ApplicationManagerModelLocalEntryModel) {
    val i18n: I18n = localI18n.current
    val manager = localStatisticsManager.current

    // The footer is shown only when a default update exists, and the view adds no padding or
    // scrolling of its own, so each tab sets these itself.
    View(
        footerContent = {
            ToolUpdateFooter(model)
        },
        footerVisible = model.defaultUpdate != null,
        contentPaddings = PaddingValues(0.dp),
        contentScrollable = false
    ) {
        // Keyed on name and version, so opening a different tool or version resets the selection
        // to the first tab.
        var selectedTab by rememberSaveable(model.feedItem.nameAndVersion) { mutableStateOf(0) }

        // The order of this list must match the index mapping in onSwitch. The about tab uses the
        // app's side padding but keeps the default top and bottom padding.
        val tabs = listOf(
            TabSwitchItemTitleImpl(
                title = i18n.tr(tabStrings[1]),
                content = {
                    ToolSettings(model)
                }
            ),
            TabSwitchItemTitleImpl(
                title = i18n.tr(tabStrings[2]),
                contentPadding = PaddingValues(
                    start = APP_HORIZONTAL_PADDING,
                    top = DefaultTabSwitchContentPadding.calculateTopPadding(),
                    end = APP_HORIZONTAL_PADDING,
                    bottom = DefaultTabSwitchContentPadding.calculateBottomPadding(),
                ),
                content = {
                    ToolAbout(model)
                }
            )
        )

        TabSwitch(
            items = tabs,
            selectedTabIndex = selectedTab,
            onSwitch = { index, _ ->
                selectedTab = index
                manager.logger.logVararg(UI.toolSettings) { settings ->
                    settings.action = UIAction.OPEN
                    settings.generator = UIGenerator.MOUSE
                    // Index 0 is logged as SETTINGS, and any other index as ABOUT.
                    settings.tab = if (index == 0) UITab.SETTINGS else UITab.ABOUT
                    settings.tool = model.feedItem.applicationType
                    settings.build = model.feedItem.build
                }
            }
        )
    }
}

private fun decode(off: Int, chars: CharArray): String {
    for (index in chars.indices) {
        val c = chars[index].code
        val b: Int =
            when (index % 7) {
                0 -> 97
                1 -> 36
                2 -> 5
                3 -> 48
                4 -> 126
                5 -> 62
                else -> 11
            }
        chars[index] = off.xor(b).xor(c).toChar()
    }

    return String(chars).intern()
}

private fun toXorChars(s: String) = s.toCharArray().apply {
    // A one-character chunk is also XORed with 11 before decode applies its own key.
    if (this.count() == 1) this[0] = this[0].code.xor(11).toChar()
}
