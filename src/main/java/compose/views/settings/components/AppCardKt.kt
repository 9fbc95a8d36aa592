/*
 * Renders a settings card that shows the build version, the app icon, a quit button and, when an
 * update with release notes exists, a what's-new link. A copy-to-clipboard button next to the
 * version fades in only while the pointer hovers the card. The card's labels are looked up from
 * three string tables that are built when the file class loads. decodeStringTable splits each
 * segment into chunks, and decodeString XORs every char with a segment key and a key that cycles
 * through seven rotating keys.
 */
package compose.views.settings.components

import unnamed.resourcePainter
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerMoveFilter
import androidx.compose.ui.res.painterResource
import com.jetbrains.toolbox.Build
import com.jetbrains.toolbox.UpdateInfo
import com.jetbrains.toolbox.demo.localI18n
import com.jetbrains.toolbox.demo.localOsIntegration
import com.jetbrains.toolbox.demo.localStatisticsManager
import com.jetbrains.toolbox.i18n.tra
import components.COPY_BUTTON_SIZE
import components.CopyToClipboardButton
import compose.components.WhatsNewInAppLink
import compose.components.decorations.FadeInOut
import compose.components.decorations.SecondaryText
import compose.components.layout.Card
import compose.components.layout.DefaultItemContentPadding
import jewel.Button
import jewel.getUnit

@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun AppCard(updates: UpdateInfo, contentPadding: PaddingValues = DefaultItemContentPadding) {
    val osIntegration = localOsIntegration.current
    val statisticsManager = localStatisticsManager.current
    val i18n = localI18n.current

    // Remembered across recompositions; the pointer filter below flips it, and FadeInOut reads it.
    var hoverState by remember { mutableStateOf(false) }

    // Tracks whether the pointer is over the card.
    val modifier = Modifier.pointerMoveFilter(
        onExit = {
            hoverState = false
            false
        },
        onEnter = {
            hoverState = true
            false
        }
    )

    Card(
        appCardStrings[0],
        {
            Row(
                modifier = Modifier.heightIn(min = COPY_BUTTON_SIZE),
                verticalAlignment = Alignment.CenterVertically
            ) {
                SecondaryText(Build.version)
                Spacer(Modifier.width(0.5.getUnit()))
                // Passing Build.version twice means the copied text matches the displayed version.
                FadeInOut(hoverState) {
                    CopyToClipboardButton(Build.version, Build.version)
                }
            }
        },
        modifier,
        contentPadding,
        {
            Image(
                painter = resourcePainter(appIconStrings[0], "placeholder/app-icon.png"),
                i18n.tra(appIconStrings[2], appIconStrings[3] to appIconStrings[1]),
            )
        },
        {
            // Statistics are flushed before quit is called, so the flush is requested while the
            // app is still running.
            Button(i18n.tr(buttonStrings[2]), onClick = {
                statisticsManager.gracefulFlush()
                osIntegration.quit()
            })
        },
    ) {
        // The link needs both an available update and non-null notes; an update without notes
        // shows no link.
        if (updates.updateAvailable && updates.whats_new != null) {
            WhatsNewInAppLink(updates)
        }
    }
}

/**
 * key is XORed into every char of this segment's chunks, and firstLength sizes only the first
 * chunk.
 */
private class StringSegment(val data: String, val firstLength: Int, val key: Int)

// Strings are kept encoded and decoded once when the file class loads.
private val appCardStrings: Array<String> = decodeStringTable(
    8,
    intArrayOf(18, 19, 70, 38, 15, 70, 103),
    0x67,
    StringSegment("", 11, 93),
    StringSegment("", 37, 54),
)

private val appIconStrings: Array<String> = decodeStringTable(
    4,
    intArrayOf(126, 24, 121, 48, 5, 79, 69),
    0x45,
    StringSegment("", 11, 13),
    StringSegment("", 16, 24),
)

private val buttonStrings: Array<String> = decodeStringTable(
    3,
    intArrayOf(112, 102, 2, 96, 27, 60, 28),
    0x1c,
    StringSegment("", 10, 1),
)

// Each segment is a run of chunks; every chunk after the first is preceded by its length as a char.
private fun decodeStringTable(
    size: Int,
    rotatingKeys: IntArray,
    singleCharKey: Int,
    vararg segments: StringSegment
): Array<String> {
    /**
     * size must cover the chunk count of all segments together, because count keeps rising across
     * segments; too small a size makes the write overflow the array.
     */
    val result = Array<String?>(size) { "" }
    var count = 0
    for (segment in segments) {
        val data = segment.data
        var length = segment.firstLength
        // Starting at -1 lets the increment place the first chunk at index 0. With firstLength 11,
        // chars 0 to 10 are read, position moves to 11, the char there gives the next length, and
        // the next chunk starts at 12.
        var position = -1
        while (true) {
            position++
            val chars = decodeChars(data.substring(position, minOf(position + length, data.length)), singleCharKey)
            result[count++] = decodeString(segment.key, chars, rotatingKeys)
            position += length
            if (position >= data.length) {
                break
            }
            length = data[position].code
        }
    }
    /**
     * Every slot was filled with a non-null value at creation, so the cast cannot expose a null.
     */
    @Suppress("UNCHECKED_CAST")
    return result as Array<String>
}

private fun decodeChars(s: String, singleCharKey: Int): CharArray {
    val chars = s.toCharArray()
    // Only one-char chunks get this extra XOR, applied before the per-index XOR in decodeString.
    if (chars.size == 1) {
        chars[0] = (chars[0].code xor singleCharKey).toChar()
    }
    return chars
}

private fun decodeString(key: Int, chars: CharArray, rotatingKeys: IntArray): String {
    for (index in chars.indices) {
        // The rotating key repeats every seven chars, so index 8 uses rotatingKeys[1], XORed with
        // the segment key.
        chars[index] = (chars[index].code xor (key xor rotatingKeys[index % 7])).toChar()
    }
    // Interning lets equal decoded strings share one instance.
    return String(chars).intern()
}
