/*
 * Renders the settings section for one installed tool inside a collapsible block whose expansion
 * is logged to usage statistics. Each control reads the entry model and writes changes back
 * through the application manager or settings manager taken from composition locals, so the
 * section keeps only the heap-size edit state itself. Heap size is shown and typed in megabytes:
 * normalizeXmx converts the stored or default value for display, and a typed value is saved with
 * an "m" suffix when the field's focus changes. The two label tables are built once when the file
 * loads, by XOR-decoding length-prefixed segments.
 */
package compose.views.tools.installed.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.compose.foundation.text.BasicText
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.unit.LayoutDirection
import com.jetbrains.toolbox.OS
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.demo.localApplicationManager
import com.jetbrains.toolbox.demo.localI18n
import com.jetbrains.toolbox.demo.localOsIntegration
import com.jetbrains.toolbox.demo.localSettingsManager
import com.jetbrains.toolbox.demo.localStatisticsManager
import com.jetbrains.toolbox.fus.Fus
import com.jetbrains.toolbox.fus.FusEnums
import compose.components.form.BooleanPreference
import compose.components.form.CollapsibleSection
import compose.components.form.DefaultCollapsibleSectionPaddings
import compose.components.form.Field
import compose.components.form.PathInput
import compose.components.form.DefaultFieldPaddings
import jewel.unit

/**
 * Filled once when the file's top-level properties initialize; index 4 gives the section title.
 */
private val strings: Array<String> = buildStrings()
/**
 * Indices 0, 2, 5, 8 and 9 are used below, for labels and for one application type comparison.
 */
private val lambdaStrings: Array<String> = buildLambdaStrings()

@Composable
internal fun ConfigurationSection(model: ApplicationManagerModelLocalEntryModel) {
    val statisticsManager = localStatisticsManager.current
    val i18n = localI18n.current
    // Collecting the settings flow as state makes the shell-script row recompose whenever new
    // settings are emitted.
    val settings by localSettingsManager.current.settings.collectAsState()

    // The lambda after Modifier receives the UI generator that triggered expansion and logs it
    // under the tool-settings counter.
    CollapsibleSection(i18n.tr(strings[4]),
        false, DefaultCollapsibleSectionPaddings, Modifier,
        { generator: FusEnums.UIGenerator ->
            statisticsManager.logger.logVararg(Fus.Counters.UI.toolSettings, ExpandSectionSettings(generator))
        },
    ) {
        val osIntegration = localOsIntegration.current
        val applicationManager = localApplicationManager.current

        // Start, end and bottom insets come from DefaultFieldPaddings resolved for left-to-right
        // layout, while the top inset is forced to zero; a null settings object shows auto-update
        // as off.
        Field(
            paddings =
                PaddingValues(
                    start = DefaultFieldPaddings.calculateStartPadding(LayoutDirection.Ltr),
                    top = 0.unit,
                    end = DefaultFieldPaddings.calculateEndPadding(LayoutDirection.Ltr),
                    bottom = DefaultFieldPaddings.calculateBottomPadding(),
                ),
            input = {
                BooleanPreference(
                    text = i18n.tr("Update automatically"),
                    value = model.settings?.autoUpdate ?: false,
                    onChange = { enabled: Boolean -> applicationManager.setAutoUpdate(model, enabled) },
                )
            },
        )

        // Shows the install path with the model version as description; the trailing action opens
        // that same path through osIntegration.
        Field(
            label = {
                BasicText(i18n.tr("Install location"))
            },
            description = {
                BasicText(i18n.tr("Version {0}", model.version))
            },
            trailingAction = {
                BasicText(
                    i18n.tr("Show in folder"),
                    Modifier.clickable { osIntegration.openFolder(model.installLocation) },
                )
            },
            input = {
                BasicText(model.installLocation)
            },
        )

        // The run-as-admin toggle is composed only on Windows, and a null settings object shows it
        // as off.
        if (OS.isWindows()) {
            BooleanPreference(
                text = i18n.tr(lambdaStrings[9]),
                value = model.settings?.runAsAdmin ?: false,
                onChange = { runAsAdmin: Boolean -> applicationManager.setRunAsAdmin(model, runAsAdmin) },
            )
        }

        // Heap size, data location and settings-folder controls exist only when the settings model
        // has an intellij part.
        val intellij = model.settingsModel.intellij
        if (intellij != null) {
            // With no remember keys the text is computed once while this block stays in
            // composition, from the explicit xmx or else the default, in megabytes; for example
            // "4g" becomes "4096". Later changes to intellij.xmx do not reset it.
            var xmxValue by
                remember {
                    mutableStateOf(
                        normalizeXmx(
                            xmx =
                                intellij.xmx
                                    ?: intellij.defaultXmx,
                        ).toString(),
                    )
                }
            // Starts true, so the unit label reads as default and focus changes save nothing until
            // the user edits the text.
            var isDefaultXmx by
                remember {
                    mutableStateOf(
                        true,
                    )
                }
            // The description is formatted with the default heap converted to megabytes.
            Field(
                description =
                    i18n.tr(
                        lambdaStrings[2],
                        normalizeXmx(intellij.defaultXmx),
                    ),
                input = {
                    Row {
                        BasicTextField(
                            value = xmxValue,
                            onValueChange = { newValue: String ->
                                // the value is entered in megabytes, so only digits are accepted
                                if (newValue.all { it.isDigit() }) {
                                    // Any accepted edit marks the value as custom, including
                                    // clearing the field, since all on an empty string returns
                                    // true.
                                    isDefaultXmx = false
                                    xmxValue = newValue
                                }
                            },
                            modifier =
                                Modifier
                                    .onFocusChanged {
                                        // Skipping untouched or already reset values means that
                                        // merely focusing or leaving the field never stores the
                                        // default as a custom setting.
                                        if (isDefaultXmx) return@onFocusChanged
                                        // Blank text, or digits too long for a Long, parse to null
                                        // and become 0, which takes the reset branch.
                                        val megabytes = xmxValue.toLongOrNull() ?: 0
                                        if (megabytes > 0) {
                                            // For example, typed "3072" is stored as "3072m".
                                            applicationManager.setXmx(model, "${megabytes}m")
                                        } else {
                                            // Zero or unparsable input reverts to the default in
                                            // megabytes and restores the default label instead of
                                            // saving anything.
                                            isDefaultXmx = true
                                            xmxValue = normalizeXmx(intellij.defaultXmx).toString()
                                        }
                                    },
                        )
                        BasicText(
                            if (isDefaultXmx) {
                                i18n.tr("MB (default)")
                            } else {
                                i18n.tr("MB")
                            },
                        )
                    }
                },
            )

            // A new path is handed, together with the model and its intellij settings, to
            // setPatchedLocation; the same label also titles the file picker.
            PathInput(
                path = intellij.dataLocation,
                onValueChange = { newLocation: String ->
                    applicationManager.setPatchedLocation(
                        newLocation,
                        model,
                        intellij,
                    )
                },
                description = i18n.tr(lambdaStrings[8]),
                label = i18n.tr(lambdaStrings[0]),
                filePickerLabel = i18n.tr(lambdaStrings[0]),
            )

            Field(
                label = {
                    BasicText(
                        i18n.tr("Open"),
                        Modifier.clickable {
                            // The feed item is passed through a lambda to the openDataFolder
                            // counter before the folder opens.
                            statisticsManager.logger.logVararg(Fus.Counters.UI.openDataFolder) { model.feedItem }
                            // Opens the location returned by getPatchedLocation, not
                            // intellij.dataLocation directly.
                            osIntegration.openFolder(applicationManager.getPatchedLocation(model))
                        },
                    )
                },
                input = {
                    BasicText(i18n.tr("Settings folder"))
                },
            )
        }

        // Shell-script controls appear for intellij entries or for entries whose application type
        // equals table entry 5.
        if (model.settingsModel.intellij != null || model.feedItem.applicationType == lambdaStrings[5]) {
            // The enabled flag comes from global settings, not from this tool; toggling it logs
            // the new value before changing the setting.
            val shellScriptsEnabled = settings.shellScripts.enabled
            Field(
                label = {
                    val settingsManager = localSettingsManager.current
                    BooleanPreference(
                        text = i18n.tr("Generate shell scripts"),
                        value = shellScriptsEnabled,
                        onChange = { enabled: Boolean ->
                            statisticsManager.logger.logVararg(Fus.Counters.UI.shellScripts) { enabled }
                            settingsManager.enableShellScripts(enabled)
                        },
                    )
                },
                input = {
                    Row {
                        // The script name is read from and written to the application manager on
                        // each edit, and is read-only while scripts are disabled.
                        BasicTextField(
                            value = applicationManager.getShellScriptName(model),
                            onValueChange = { name: String ->
                                applicationManager.setShellScriptName(model, name)
                            },
                            readOnly = !shellScriptsEnabled,
                        )
                        // Shows the shared scripts directory from settings.
                        BasicText(i18n.tr("in {0}", settings.shellScripts.directory))
                    }
                },
            )
        }
    }
}

// Converts a JVM heap size to megabytes; a bare number is taken as bytes.
internal fun normalizeXmx(xmx: String): Long =
    when {
        // Bytes are divided by 1024 * 1024 with integer division: "2147483648" gives 2048, and
        // anything under one mebibyte gives 0.
        xmx.toLongOrNull() != null -> (xmx.toLongOrNull() ?: 0) / (1024 * 1024)
        // Kilobytes: "524288k" gives 524288 / 1024 = 512.
        xmx.endsWith('k', ignoreCase = true) -> (xmx.trimEnd('k', 'K').toLongOrNull() ?: 0) / 1024
        // Gigabytes: "2g" gives 2 * 1024 = 2048.
        xmx.endsWith('g', ignoreCase = true) -> (xmx.trimEnd('g', 'G').toLongOrNull() ?: 0) * 1024
        // Megabytes pass through, so "512m" gives 512; trimEnd strips every trailing m, and any
        // other suffix or unparsable number yields 0.
        xmx.endsWith('m', ignoreCase = true) -> xmx.trimEnd('m', 'M').toLongOrNull() ?: 0
        else -> xmx.toLongOrNull() ?: 0
    }

/**
 * Prepares and decodes the entries of the strings table.
 */
private object StringDecoder {
    fun toXorChars(s: String): CharArray {
        val chars = s.toCharArray()
        // A single-character string gets an extra XOR with 0x5e before the positional pass.
        if (chars.size == 1) {
            chars[0] = (chars[0].code xor 0x5e).toChar()
        }
        return chars
    }
    /**
     * Each character is XORed with the key combined with one of seven constants chosen by its
     * index modulo 7; the array is changed in place and the result is interned.
     */
    fun decodeString(key: Int, chars: CharArray): String {
        var xored: Int
        var ch: Int
        var i = 0
        var len = chars.size
        while (i < len) {
            ch = chars[i].code
            xored =
                when (i % 7) {
                    0 -> key xor 0x04
                    1 -> key xor 0x49
                    2 -> key xor 0x06
                    3 -> key xor 0x53
                    4 -> key xor 0x58
                    5 -> key xor 0x11
                    else -> key xor 0x5e
                }
            chars[i] = (ch xor xored).toChar()
            i++
        }
        return String(chars).intern()
    }
}

// Decodes the string table of this file from two length-prefixed segments.
@Suppress("ktlint:standard:max-line-length", "UNCHECKED_CAST")
private fun buildStrings(): Array<String> {
    // Slots are filled strictly in order, one per decoded chunk, so the two segments must hold
    // exactly six chunks together, or the index overflows or slots keep their initial value.
    val result = Array<String?>(6) { "" }
    var count = 0
    var data = ""
    var len = data.length
    // Length of the first chunk; each later length is read from the character code right after the
    // previous chunk.
    var chunkLength = 23
    var offset = -1
    var key = 92
    var secondSegment = false
    while (true) {
        // Steps past the length character, or at the start moves from -1 to 0.
        offset++
        val chunk = data.substring(offset, minOf(offset + chunkLength, data.length))
        result[count++] = StringDecoder.decodeString(key, StringDecoder.toXorChars(chunk))
        offset += chunkLength
        // While data remains, the next length prefix is read and the loop stays in the current
        // segment.
        if (offset < len) {
            chunkLength = data[offset].code
            continue
        }
        if (secondSegment) {
            break
        }
        // When the first segment runs out, the loop restarts on the second with its own first
        // length and key; the flag makes the next exhaustion end the loop.
        data = ""
        len = data.length
        chunkLength = 13
        offset = -1
        key = 91
        secondSegment = true
    }
    // The unchecked cast relies on every slot having been initialized with a non-null value.
    return result as Array<String>
}

/**
 * Follows the same scheme as StringDecoder, with a different set of seven constants and 0x1e for
 * single characters.
 */
private object LambdaStringDecoder {
    fun toXorCharsAlt(s: String): CharArray {
        val chars = s.toCharArray()
        if (chars.size == 1) {
            chars[0] = (chars[0].code xor 0x1e).toChar()
        }
        return chars
    }

    fun decodeStringAlt(key: Int, chars: CharArray): String {
        var xored: Int
        var ch: Int
        var i = 0
        var len = chars.size
        while (i < len) {
            ch = chars[i].code
            xored =
                when (i % 7) {
                    0 -> key xor 0x34
                    1 -> key xor 0x59
                    2 -> key xor 0x37
                    3 -> key xor 0x0a
                    4 -> key xor 0x3e
                    5 -> key xor 0x73
                    else -> key xor 0x1e
                }
            chars[i] = (ch xor xored).toChar()
            i++
        }
        return String(chars).intern()
    }
}

// Decodes the string table of the section content from two length-prefixed segments.
@Suppress("ktlint:standard:max-line-length", "UNCHECKED_CAST")
private fun buildLambdaStrings(): Array<String> {
    // Thirteen slots for the section-content labels, filled in chunk order as in buildStrings.
    val result = Array<String?>(13) { "" }
    var count = 0
    var data = ""
    var len = data.length
    // The first segment starts with chunk length 7 and key 34; the second switches to 50 and 123
    // below.
    var chunkLength = 7
    var offset = -1
    var key = 34
    var secondSegment = false
    while (true) {
        offset++
        val chunk = data.substring(offset, minOf(offset + chunkLength, data.length))
        // Each chunk goes through the alternate decoder into the next slot.
        result[count++] = LambdaStringDecoder.decodeStringAlt(key, LambdaStringDecoder.toXorCharsAlt(chunk))
        offset += chunkLength
        if (offset < len) {
            chunkLength = data[offset].code
            continue
        }
        if (secondSegment) {
            break
        }
        data = ""
        len = data.length
        chunkLength = 50
        offset = -1
        key = 123
        secondSegment = true
    }
    return result as Array<String>
}
