/*
 * Renders the appearance and behavior block of the settings screen as a column of form fields, and
 * decodes at load time the text lists that the block indexes into. Every control reads one
 * settings snapshot collected from the settings manager's flow. Every change goes back through
 * that flow's update with nested copy calls, so the new value reaches the screen by recomposition
 * rather than through local state. The text lists are top-level vals, built once when the file's
 * class is first loaded, before the composable can read them.
 */
package compose.views.settings.components

import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.layout.absoluteOffset
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Switch
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.jetbrains.toolbox.OS
import com.jetbrains.toolbox.UpdateInfo
import com.jetbrains.toolbox.datamodel.UILanguage
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalSettingsManager
import com.jetbrains.toolbox.demo.LocalStatisticsManager
import com.jetbrains.toolbox.i18n.l10nMaybe
import com.jetbrains.toolbox.i18n.tra

import compose.components.decorations.defaultTween
import compose.components.form.BooleanPreference
import compose.components.form.Field
import compose.components.form.HotkeyInput
import compose.components.form.LabelEntry

import jewel.DropdownItem
import jewel.Label
import jewel.RadioButtonGroup
import jewel.RadioItem
import jewel.Select
import jewel.unit

import kotlinx.coroutines.flow.update

import unnamed.WARNING_TEXT_COLOR

// The section's texts are stored XOR-encoded; every group has its own key table.
private fun decodeChars(text: String, table: IntArray): CharArray {
    // Copies the text into a fresh array. A one-character entry gets an extra XOR with table[6]
    // before decode applies the regular per-position mask.
    val chars = text.toCharArray()
    if (chars.size == 1) {
        chars[0] = (chars[0].code xor table[6]).toChar()
    }
    return chars
}

/**
 * Each character is XORed with key xor table[index % 7], so the mask repeats every seven
 * positions. For example, index 9 uses key xor table[2]. Interning makes equal decoded texts share
 * one instance.
 */
private fun decode(key: Int, chars: CharArray, table: IntArray): String {
    for (index in chars.indices) {
        chars[index] = (chars[index].code xor (key xor table[index % 7])).toChar()
    }
    return String(chars).intern()
}

// Splits length-prefixed entries (the first length is given) and decodes each one.
private fun decodeSegment(data: String, firstLength: Int, key: Int, table: IntArray, into: MutableList<String>) {
    // Empty data adds 15 empty entries and returns, so the list still gets a fixed number of slots
    // for callers that index into it.
    if (data.isEmpty()) return repeat(15) { into += "" }
    var length = firstLength
    var offset = 0
    while (true) {
        into += decode(key, decodeChars(data.substring(offset, offset + length), table), table)
        offset += length
        // The loop stops only once offset reaches or passes the end right after an entry, so the
        // length prefixes have to match the data exactly.
        if (offset >= data.length) {
            break
        }
        // After the first entry, each entry is preceded by one character whose code is its length,
        // and offset then steps past that prefix character.
        length = data[offset].code
        offset++
    }
}

private val mainTable = intArrayOf(26, 126, 80, 82, 69, 64, 127)

/**
 * Both segments append into the same list, so the second segment's indices follow all entries of
 * the first. The initial capacity is only a sizing hint.
 */
private val strings: List<String> = ArrayList<String>(15).also {
    decodeSegment("", 28, 31, mainTable, it)
    decodeSegment("", 7, 121, mainTable, it)
}

private val languageLabelStrings: List<String> = ArrayList<String>(3).also {
    decodeSegment("", 20, 84, intArrayOf(37, 96, 13, 78, 123, 44, 106), it)
}

private val secondFieldStrings: List<String> = ArrayList<String>(3).also {
    decodeSegment("", 6, 29, intArrayOf(19, 1, 29, 105, 19, 41, 18), it)
}

private val warningText: String = intArrayOf(120, 104, 113, 13, 24, 92, 7).let {
    decode(12, decodeChars("", it), it)
}

@Composable
fun AppearanceBehaviorSection(updates: UpdateInfo) {
    val settingsManager = LocalSettingsManager.current
    val statisticsManager = LocalStatisticsManager.current
    val i18n = LocalI18n.current
    // The whole state is handed to AppearanceThemeToggles, while the delegated settings gives this
    // function the current value, read again on each recomposition.
    val settingsState = settingsManager.settings.collectAsState()
    val settings by settingsState

    Field(label = { LabelEntry(AppearanceBehaviorSection7Lambda1(i18n).content) }) {
        AppearanceThemeToggles(i18n, settingsState, settingsManager)()
    }

    // The warning Text is always composed and only its color animates to transparent, so this
    // field keeps the same height whichever language is selected.
    Field(input = {
        Select(
            UILanguage.values().map { DropdownItem(it.title, it) }
            , settings.ui.language
            , { language ->
                settingsManager.settings.update { it.copy(ui = it.ui.copy(language = language)) }
            }
        )
        // Warning text shown for any language other than English.
        val color by animateColorAsState(
            if (settings.ui.language == UILanguage.EN) Color.Transparent else WARNING_TEXT_COLOR.current,
            defaultTween()
        )
        Text(
            warningText,
            style = MaterialTheme.typography.overline,
            color = color,
            modifier = Modifier.absoluteOffset(0.35.unit, (-0.25).unit)
        )
    }, label = { LabelEntry {
        Label(i18n.tr(languageLabelStrings[2]))
    } })

    Field(input = {
        Switch(settings.ui.enabled, { enabled ->
            settingsManager.settings.update { it.copy(ui = it.ui.copy(enabled = enabled)) }
        })
    }, label = { LabelEntry {
        Label(i18n.tr(secondFieldStrings[0]))
    } })

    BooleanPreference(
        i18n.tr(strings[5], strings[10]),
        settings.autostart,
        { enabled ->
            settingsManager.settings.update {
                it.copy(autostart = enabled)
            }
        }
    )

    BooleanPreference(
        i18n.tra(strings[6], strings[13] to strings[11]),
        settings.update.installAutomatically,
        { enabled ->
            settingsManager.settings.update {
                it.copy(update = it.update.copy(installAutomatically = enabled))
            }
        }
    )

    // The quality chooser appears only when the update info offers more than one level, because
    // with one or none there is nothing to choose.
    if (updates.filter.levels.size > 1) {
        val selectedQuality = settings.update.filter.quality
        Field(label = { LabelEntry { Label(i18n.tr(selectedQuality.name)) } }) {
            // Levels are compared by order, not by instance. The item whose order matches the last
            // level gets the warning color. The preselected item is the first level whose order
            // matches the stored quality, or none if no level matches.
            val lastLevel = updates.filter.levels.last()
            RadioButtonGroup(
                updates.filter.levels.map {
                    RadioItem(it.name.l10nMaybe(it.nameTranslated), it,
                        it.description, if (it.order != lastLevel.order) null else WARNING_TEXT_COLOR.current
                    )
                },
                updates.filter.levels.firstOrNull { it.order == selectedQuality.order },
                Modifier.padding(start = 20.dp),
                { quality ->
                    settingsManager.settings.update {
                        // Three nested copy calls rebuild update and filter so that only quality
                        // changes and every sibling field keeps its value.
                        it.copy(update = it.update.copy(filter = it.update.filter.copy(quality = quality)))
                    }
                },
            )
        }
    }

    BooleanPreference(
        i18n.tr(strings[8]),
        settings.statistics.enabled,
        { enabled ->
            settingsManager.settings.update {
                it.copy(statistics = it.statistics.copy(
                    enabled = enabled,
                ))
            }
        },
        help = i18n.tr(strings[3]),
        helpDescription = {
            MaterialTheme(typography = MaterialTheme.typography.copy(body1 = MaterialTheme.typography.body2)) {
                // Inside the help description, body1 is replaced by body2, so the HTML content
                // renders with the smaller body style.
                AppearanceHtmlContent(i18n)()
            }
        },
    )

    // The hotkey field is left out whenever OS.isLinuxWayland() returns true.
    if (!OS.isLinuxWayland()) {
        HotkeyInput(settings.ui.hotkey, { hotkey ->
            settingsManager.settings.update { it.copy(ui = it.ui.copy(hotkey = hotkey)) }
        }, label = i18n.tra(strings[12], strings[4] to strings[11]))
    }
}
