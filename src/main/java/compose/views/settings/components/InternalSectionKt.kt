/*
 * Builds a collapsible settings section whose rows read the current settings, collected as Compose
 * state, and write changes back through settingsManager.updateSettings using nested copy calls.
 * Its labels come from two string tables filled once when the file loads. Each table is filled by
 * two decodeChunks calls, which split a blob into length-prefixed chunks and pass each chunk
 * through a position-keyed XOR decoder. The staging toggle appears only when a signed-in account's
 * email ends with a suffix from the first table, and changing it also restarts the application.
 */
package compose.views.settings.components

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp

import com.jetbrains.toolbox.accounts.jba
import com.jetbrains.toolbox.datamodel.UILanguage
import com.jetbrains.toolbox.demo.localAccountManager
import com.jetbrains.toolbox.demo.localApplicationManager
import com.jetbrains.toolbox.demo.localI18n
import com.jetbrains.toolbox.demo.localSettingsManager
import com.jetbrains.toolbox.demo.localSnackbarManager
import com.jetbrains.toolbox.demo.localStatisticsManager
import com.jetbrains.toolbox.fus.Fus.Counters.UI

import compose.components.form.BooleanPreference
import compose.components.form.CollapsibleSection
import compose.components.form.Field
import compose.components.form.LabelEntry
import compose.components.form.DefaultFieldPaddings

import jewel.DropdownItem
import jewel.Select
import jewel.getUnit

import navigation.localNavigator

// Strings are kept XOR-encoded as length-prefixed chunks and decoded when the file is loaded
private val strings: Array<String> = ArrayList<String>(6).also {
    // Both calls append to the same list, so the second call's strings follow the first call's.
    // Indices used below count across both calls; the initial capacity only sizes the buffer.
    decodeChunks("", 14, it) { chunk -> decodeSectionString(118, chunk) }
    decodeChunks("", 19, it) { chunk -> decodeSectionString(126, chunk) }
}.toTypedArray()

private val strings2: Array<String> = ArrayList<String>(9).also {
    // Same layout as strings. The indices 1, 5, 7 and 8 used below count across both calls.
    decodeChunks("", 24, it) { chunk -> decodeContentString(35, chunk) }
    decodeChunks("", 18, it) { chunk -> decodeContentString(77, chunk) }
}.toTypedArray()

@Composable
fun InternalSection() {
    val accounts = localAccountManager.current.jba.accounts.collectAsState()
    // Re-evaluated whenever the collected account list changes. An empty list yields false, which
    // hides the staging row.
    val isJBInternal = accounts.value.any { it.email.endsWith(strings[0]) }

    val applicationManager = localApplicationManager.current
    val settingsManager = localSettingsManager.current
    val statisticsManager = localStatisticsManager.current
    val i18n = localI18n.current
    val navigator = localNavigator.current
    val snackbarManager = localSnackbarManager.current

    val settings = settingsManager.settings.collectAsState()

    // Every expansion logs one statistics event under the UI.selfSettings counter group.
    CollapsibleSection(
        title = i18n.tr(strings[2]),
        onExpand = { _ ->
            statisticsManager.logger.logVararg(UI.selfSettings, InternalSectionExpandSettings)
        },
        content = {
            Field(
                paddings = PaddingValues(
                    start = DefaultFieldPaddings.calculateStartPadding(LayoutDirection.Ltr),
                    top = DefaultFieldPaddings.calculateTopPadding(),
                    end = DefaultFieldPaddings.calculateEndPadding(LayoutDirection.Ltr),
                    bottom = getUnit(1)
                ),
                input = {
                    LanguageSelector(
                        value = settings.value.ui.language,
                        onValueChange = { language ->
                            settingsManager.updateSettings {
                                // The lambda returns a copy of the settings with only ui.language
                                // replaced. Every other ui and internal field is carried over
                                // unchanged.
                                it.copy(ui = it.ui.copy(language = language))
                            }
                        }
                    )
                },
                label = {
                    LabelEntry { InternalSectionRowLabel(i18n).run { invoke() } }
                }
            )

            BooleanPreference(
                text = i18n.tr(strings2[5]),
                value = settings.value.ui.windowMode,
                onChange = { value ->
                    settingsManager.updateSettings {
                        it.copy(ui = it.ui.copy(windowMode = value))
                    }
                }
            )

            if (isJBInternal) {
                // This label is passed without i18n.tr, unlike the other rows. The setting is
                // updated before restart() is called, so the new value is requested before the
                // application restarts.
                BooleanPreference(
                    text = strings2[7],
                    value = settings.value.internal.useStaging,
                    onChange = { value ->
                        settingsManager.updateSettings {
                            it.copy(internal = it.internal.copy(useStaging = value))
                        }
                        applicationManager.restart()
                    }
                )
            }

            BooleanPreference(
                text = i18n.tr(strings2[1]),
                value = settings.value.internal.showInstalledBuild,
                onChange = { value ->
                    settingsManager.updateSettings {
                        it.copy(internal = it.internal.copy(showInstalledBuild = value))
                    }
                }
            )

            BooleanPreference(
                text = i18n.tr(strings2[8]),
                value = settings.value.internal.showManuallyInstalledBuild,
                onChange = { value ->
                    settingsManager.updateSettings {
                        it.copy(internal = it.internal.copy(showManuallyInstalledBuild = value))
                    }
                }
            )

            val layoutDirection = LocalLayoutDirection.current
            Field(
                paddings = PaddingValues(
                    start = DefaultFieldPaddings.calculateStartPadding(layoutDirection),
                    top = 13.dp,
                    end = DefaultFieldPaddings.calculateEndPadding(layoutDirection),
                    bottom = DefaultFieldPaddings.calculateBottomPadding()
                )
            ) {
                // Constructs the row with i18n and navigator, then invokes it with this Field's
                // receiver scope.
                InternalSectionWhatsNewLambda(i18n, navigator)(this)
            }

            Field {
                InternalSectionStatsLambda(i18n, statisticsManager)(this)
            }

            Field {
                InternalSectionButtonLambda(i18n, statisticsManager, snackbarManager)(this)
            }

            Field {
                InternalSectionLabel(settings, settingsManager)()
            }
        }
    )
}

/**
 * Offers one dropdown item per UILanguage constant, in declaration order, labelled by its title.
 */
@Composable
private fun LanguageSelector(value: UILanguage, onValueChange: (UILanguage) -> Unit) =
    Select(UILanguage.values().map { DropdownItem(it.title, it) }, value, onValueChange)

// Splits a blob into chunks; each chunk after the first is preceded by a char holding its length
private fun decodeChunks(blob: String, firstLength: Int, out: MutableList<String>, decode: (String) -> String) {
    // An empty blob appends nine empty strings and ignores firstLength and decode.
    if (blob.isEmpty()) return repeat(9) { out += "" }
    var length = firstLength
    var start = 0
    while (true) {
        out += decode(blob.substring(start, start + length))
        start += length
        if (start >= blob.length) {
            return
        }
        length = blob[start].code
        start++
    }
}

private fun decodeSectionString(key: Int, chunk: String): String {
    val chars = chunk.toCharArray()
    // A single-character chunk is XORed with 0x11 before the loop, so it is transformed twice.
    if (chars.size == 1) {
        chars[0] = (chars[0].code xor 0x11).toChar()
    }
    for (i in chars.indices) {
        // The mask cycles every seven positions, so index 8 uses the same mask as index 1. Each
        // character is XORed with key xor mask, and applying the same step again restores the
        // input.
        val mask = when (i % 7) {
            0 -> 49
            1 -> 9
            2 -> 26
            3 -> 100
            4 -> 124
            5 -> 10
            else -> 17
        }
        chars[i] = (chars[i].code xor (key xor mask)).toChar()
    }
    // intern() returns the pooled canonical instance, so equal decoded strings share one object.
    return String(chars).intern()
}

private fun decodeContentString(key: Int, chunk: String): String {
    val chars = chunk.toCharArray()
    // As in decodeSectionString, a one-character chunk gets an extra XOR, here with 0x4e, before
    // the positional pass.
    if (chars.size == 1) {
        chars[0] = (chars[0].code xor 0x4e).toChar()
    }
    for (i in chars.indices) {
        val mask = when (i % 7) {
            0 -> 126
            1 -> 79
            2 -> 73
            3 -> 93
            4 -> 93
            5 -> 21
            else -> 78
        }
        // Uses the same scheme as decodeSectionString, with its own seven-entry mask cycle.
        chars[i] = (chars[i].code xor (key xor mask)).toChar()
    }
    return String(chars).intern()
}
