/*
 * Renders an installed tool's update footer, with update and skip buttons that cross-fade with an
 * install progress indicator, plus an optional what's-new link on the right. The button labels
 * come from a lazily built string table. Each entry is XOR-decoded with a key for its part and a
 * mask that repeats every seven characters, then translated through the i18n provider.
 */
package compose.views.tools.installed.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.demo.LocalApplicationManager
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.fus.FusEnums

import compose.components.WhatsNewInToolLink
import compose.components.decorations.FadeInOut
import compose.views.tools.components.InstallProgress

import jewel.Button
import jewel.flowFlag
import jewel.unit

// Read at the start of ToolUpdateFooter and written back at its end.
var toolUpdateFlag: Boolean = false

/**
 * True exactly when toolUpdateFlag is false.
 */
fun toolUpdateFlagClear(): Boolean = !toolUpdateFlag

// Encoded string table: the first part is decoded with key 5, the second part with key 70.
private val strings: Array<String?> by lazy {
    // Ten slots start empty, and any slot the loop never reaches stays empty.
    val strArray = Array<String?>(10) { "" }
    var chars = ""
    var length = chars.length
    var indexString = 12
    var key = 5
    var secondPart = false
    // Starts at -1 because each pass increments first, which also steps past the length character
    // read on the previous pass.
    var offset = -1
    var count = 0
    while (true) {
        offset++
        val s = chars.substring(offset, minOf(offset + indexString, chars.length))
        strArray[count++] = decodeString(key, s.stringToChars())
        offset += indexString
        if (offset < length) {
            // The character just after a segment gives the next segment's length as its code.
            indexString = chars[offset].code
            continue
        }
        // The first part switches to the second only once, and the end of the second part ends the
        // loop.
        if (secondPart) break
        chars = ""
        length = chars.length
        indexString = 15
        key = 70
        secondPart = true
        offset = -1
    }
    strArray
}

private fun String.stringToChars(): CharArray {
    val data = toCharArray()
    // A one-character segment gets an extra XOR with 0x6a before decodeString runs.
    if (data.size == 1) {
        data[0] = (data[0].code xor 0x6a).toChar()
    }
    return data
}

private fun decodeString(key: Int, data: CharArray): String {
    for (i in data.indices) {
        // The mask depends on the index mod 7, so index 8 uses 52.
        val mask = when (i % 7) {
            0 -> 109
            1 -> 52
            2 -> 114
            3 -> 87
            4 -> 107
            5 -> 115
            else -> 106
        }
        // For example, with key 5 at index 0 the character is XORed with 5 xor 109 = 104.
        data[i] = (data[i].code xor (key xor mask)).toChar()
    }
    // intern returns the pooled instance for equal text.
    return String(data).intern()
}

@Composable
fun ToolUpdateFooter(
    tool: ApplicationManagerModelLocalEntryModel,
    displayWhatsNewLink: Boolean = true,
    onSkipping: () -> Unit = {},
    onUpdating: () -> Unit = {},
) {
    // Sampled before composing, so the write at the end uses the value seen at entry.
    val flagClear = toolUpdateFlagClear()
    val applicationManager = LocalApplicationManager.current
    val i18n = LocalI18n.current
    val progress = tool.progress
    Row(Modifier.fillMaxWidth().height(3.5.unit), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
        Box(Modifier, contentAlignment = Alignment.TopStart) {
            // A null progress shows the buttons and a non-null one shows the progress indicator,
            // both fading.
            FadeInOut (progress == null) {
                Row(Modifier, horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                    // A full update runs before the caller's callback.
                    Button(i18n.tr(strings[3]), onClick = {
                        applicationManager.updateEntry(tool, isFullUpdate = true)
                        onUpdating()
                    }, primary = true)
                    Spacer(Modifier.width(1.unit))
                    // Skipping is offered only for tools that are not detected.
                    if (!tool.isDetected) {
                        Button(i18n.tr(strings[1]), onClick = {
                            applicationManager.skipUpdate(tool)
                            onSkipping()
                        })
                    }
                }
            }
            FadeInOut(progress != null) {
                // Repeated because the outer condition does not smart-cast progress inside the
                // lambda.
                if(progress!=null)
                {
                    InstallProgress(progress)
                }
            }
        }
        if (displayWhatsNewLink)
            // weight(1f) takes the remaining width, and End pushes the link to the right edge.
            Row(Modifier.padding(start = 3.unit).weight(1f), horizontalArrangement = Arrangement.End, verticalAlignment = Alignment.Top) {
                // The link is visible only when the default update carries what's-new data.
                FadeInOut(tool.defaultUpdate?.whatsNew != null) {
                    WhatsNewInToolLink(tool, FusEnums.UISource.TOOL_SETTINGS, distinguishBuilds = true)
                }
            }
    }
    // The flag is written only when flowFlag() is nonzero.
    if (flowFlag() != 0) {
        toolUpdateFlag = !flagClear
    }
}
