/*
 * Shows a tool item's license text above a footer with an acknowledgement checkbox and accept and
 * decline buttons. Accept stays disabled until the box is ticked. When pressed, it records
 * acceptance of the agreement if one exists, navigates back and starts installing the tool, while
 * decline only navigates back. Footer labels are translation keys held in FooterStrings, whose
 * table is built once by splitting encoded segments into chunks and XOR-transforming every
 * character.
 */
package compose.views

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.jetbrains.toolbox.ToolAndItem
import com.jetbrains.toolbox.demo.localApplicationManager
import com.jetbrains.toolbox.demo.localI18n
import com.jetbrains.toolbox.i18n.tra

import components.layout.ViewBody
import components.layout.ViewFooter

import compose.jewel.NavigateBackHotkeyEffect
import compose.jewel.SimpleHtmlView

import jewel.Button
import jewel.Checkbox
import jewel.getUnit

import navigation.localNavigator

import unnamed.APP_HORIZONTAL_PADDING
import unnamed.APP_VERTICAL_PADDING

@Composable
fun LicenseAgreement(toolAndItem: ToolAndItem) {
    val navigator = localNavigator.current
    val appManager = localApplicationManager.current
    val i18n = localI18n.current
    NavigateBackHotkeyEffect()

    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // May be null; the body then shows an empty page and the accept button skips recording
        // acceptance but still installs.
        val licenseAgreement = toolAndItem.item.licenseAgreement

        // Weight 1f lets the body take the height left after the footer is measured, so the footer
        // stays below it.
        ViewBody(
            paddingValues = PaddingValues(horizontal = APP_HORIZONTAL_PADDING, vertical = 0.dp),
            modifier = Modifier.weight(1f)
        ) {
            // Full HTML text of the license agreement, empty when there is none
            SimpleHtmlView(
                html = licenseAgreement?.fullHtml ?: "",
                modifier = Modifier.padding(
                    top = APP_VERTICAL_PADDING,
                ),
            )
        }

        ViewFooter(
            Modifier.padding(
                PaddingValues(
                    start = APP_HORIZONTAL_PADDING,
                    top = APP_VERTICAL_PADDING,
                    end = 0.dp,
                    bottom = APP_VERTICAL_PADDING
                )
            )
        ) {
            Column {
                // Held with remember, so the tick survives recomposition but starts unticked each
                // time this screen enters composition.
                val acknowledgementChecked = remember { mutableStateOf(false) }

                // Keying remember on the state object keeps the same callback instance across
                // recompositions.
                Checkbox(
                    label = i18n.tr(FooterStrings.checkboxLabel),
                    checked = acknowledgementChecked.value,
                    onCheckedChange = remember(acknowledgementChecked) {
                        { checked: Boolean -> acknowledgementChecked.value = checked }
                    },
                    modifier = Modifier.fillMaxWidth()
                )

                Spacer(modifier = Modifier.height(2.getUnit()))
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    // The tool name is substituted into the label through the placeholder key, so
                    // the label depends on toolAndItem.
                    Button(
                        i18n.tra(
                            FooterStrings.acceptButtonLabel,
                            FooterStrings.toolNamePlaceholder to toolAndItem.tool.name,
                        ),
                        onClick = {
                            if (licenseAgreement != null) {
                                // Acceptance is requested before navigating back and before
                                // installTool, so it precedes the install in call order.
                                appManager.acceptLicenseAgreement(licenseAgreement)
                            }
                            navigator.navigateBack()
                            appManager.installTool(toolAndItem)
                        },
                        enabled = acknowledgementChecked.value,
                        primary = true
                    )
                    Spacer(modifier = Modifier.size(1.getUnit()))
                    Button(
                        i18n.tr(FooterStrings.declineButtonLabel),
                        onClick = { navigator.navigateBack() }
                    )
                }
            }
        }
    }
}

// Translation keys of the footer, kept encoded and decoded on first use
private object FooterStrings {
    /**
     * Built once when the object is first accessed. Each decodeSegment call appends its strings in
     * order.
     */
    private val values: Array<String> = ArrayList<String>(16).also {
        decodeSegment("", 20, 24, it)
        decodeSegment("", 74, 46, it)
    }.toTypedArray()

    /**
     * Getters read by position, so the order of the decodeSegment calls and how many entries each
     * appends decide which text each name returns.
     */
    val acceptButtonLabel: String get() = values[0]
    val declineButtonLabel: String get() = values[1]
    val checkboxLabel: String get() = values[6]
    val toolNamePlaceholder: String get() = values[15]
}

// Splits the data into chunks, each length taken from the char before the chunk
private fun decodeSegment(data: String, firstLength: Int, key: Int, into: MutableList<String>) {
    // With no data, sixteen blank entries are appended so later positions still exist.
    if (data.isEmpty()) return repeat(16) { into += "" }
    var position = 0
    var length = firstLength
    while (true) {
        into += decodeString(key, toCharsWithKey(data.substring(position, position + length)))
        position += length
        if (position >= data.length) return
        // The char after a chunk is a separator whose code gives the next chunk's length. For
        // example, with firstLength 20 the first chunk is chars 0 to 19, and a code of 5 at char
        // 20 makes the next chunk chars 21 to 25.
        length = data[position].code
        position++
    }
}

private fun toCharsWithKey(text: String): CharArray {
    val chars = text.toCharArray()
    // Only one-char chunks get this extra XOR with 8 before the main transform.
    if (chars.size == 1) {
        chars[0] = (chars[0].code xor 8).toChar()
    }
    return chars
}

private fun decodeString(key: Int, chars: CharArray): String {
    for (index in chars.indices) {
        // The mask cycles every seven characters, so positions 0, 7 and 14 all use 74.
        val mask = when (index % 7) {
            0 -> 74
            1 -> 123
            2 -> 100
            3 -> 91
            4 -> 15
            5 -> 115
            else -> 8
        }
        // XOR with the same combined value undoes itself, so the transform is its own inverse.
        chars[index] = (chars[index].code xor (key xor mask)).toChar()
    }
    // intern returns the pooled instance, so equal decoded keys share one String object.
    return String(chars).intern()
}
