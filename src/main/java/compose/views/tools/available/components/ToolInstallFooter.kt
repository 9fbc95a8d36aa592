/*
 * Renders a full-width footer for a remote tool entry. It shows an install button while the chosen
 * build is neither installing nor installed, and a progress indicator while an install for that
 * build runs. Clicking the button calls the optional callback, then asks the application manager
 * to install the feed item. The button labels come from a lazily built string table that is
 * decoded by XOR masking.
 */
package compose.views.tools.available.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteEntryModel
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteFeedItem
import com.jetbrains.toolbox.demo.localApplicationManager
import com.jetbrains.toolbox.demo.localI18n
import com.jetbrains.toolbox.i18n.tra

import compose.components.decorations.FadeInOut
import compose.views.tools.components.InstallProgress

import jewel.Button
import jewel.getUnit

@Composable
fun ToolInstallFooter(
    tool: ApplicationManagerModelRemoteEntryModel,
    version: ApplicationManagerModelRemoteFeedItem = tool.feedItem,
    displayVersion: Boolean = true,
    onInstallEvent: (() -> Unit)? = {},
) {
    val applicationManager = localApplicationManager.current
    val i18n = localI18n.current

    // Null progress means no install is running for this tool and build, and collecting the state
    // recomposes the footer whenever the manager's state changes.
    val progress = applicationManager.state.collectAsState().value.matchLocalEntry(tool, version.build)?.progress

    // Keyed on progress and the installed-build count, so when an install ends (progress returns
    // to null) the installed check runs again.
    val isBuildInstalled = remember(progress, tool.installedBuilds.size) {
        mutableStateOf(progress == null && tool.installedBuilds.contains(version.build))
    }

    Box(
        modifier = Modifier.fillMaxWidth().height(getUnit(3.5)),
        contentAlignment = Alignment.CenterStart
    ) {
        // The two FadeInOut conditions exclude each other, so the button and the progress
        // indicator never show together.
        FadeInOut(progress == null && !isBuildInstalled.value) {
            Button(
                if (displayVersion) {
                    // Entry 3 is the argument key that receives the version text, and entry 4 is a
                    // label without the version.
                    i18n.tra(installButtonStrings[2], installButtonStrings[3] to version.nameAndVersion)
                } else {
                    i18n.tr(installButtonStrings[4])
                },
                InstallClickAction(applicationManager, onInstallEvent, version),
                primary = true
            )
        }
        FadeInOut(progress != null) {
            progress?.let { InstallProgress(it) }
        }
    }
}

private class InstallClickAction(
    private val applicationManager: ApplicationManager,
    private val onInstallEvent: (() -> Unit)?,
    private val version: ApplicationManagerModelRemoteFeedItem
) : Function0<Unit> {
    /**
     * The callback always runs before the install request is made.
     */
    override fun invoke() {
        onInstallEvent?.invoke()
        applicationManager.installFeedItem(null, null, version)
    }
}

// Encoded text for the install button, stored as two length-prefixed segments and decoded on first use
private val installButtonStrings: Array<String> by lazy {
    // Each pass decodes the chunk after offset, and the character that follows gives the next
    // chunk's length. When a segment is used up, the loop switches once to the second segment with
    // its own length and key. The array size must match the total number of chunks.
    val strings = Array<String?>(5) { "" }
    var count = 0
    var data = ""
    var length = data.length
    var chunk = '\u000f'.code
    var offset = -1
    var key = 12
    var lastSegment = false
    while (true) {
        offset++
        strings[count++] = decodeChars(key, maskSingleChar(data.substring(offset, minOf(offset + chunk, data.length))))
        offset += chunk
        if (offset < length) {
            chunk = data[offset].code
            continue
        }
        if (lastSegment) {
            break
        }
        data = ""
        length = data.length
        chunk = '\u0007'.code
        offset = -1
        key = 63
        lastSegment = true
    }
    strings.requireNoNulls()
}

/**
 * Only one-character chunks get this extra XOR before the shared decode.
 */
private fun maskSingleChar(text: String): CharArray {
    val chars = text.toCharArray()
    if (chars.size == 1) {
        chars[0] = (chars[0].code xor 0x42).toChar()
    }
    return chars
}

private fun decodeChars(key: Int, chars: CharArray): String {
    for (index in chars.indices) {
        // Mask cycles every 7 positions; at index 8 with key 12, 8 % 7 = 1 gives 51, and 12 xor 51
        // = 63.
        val mask = when (index % 7) {
            0 -> 38
            1 -> 51
            2 -> 9
            3 -> 11
            4 -> 32
            5 -> 78
            else -> 66
        }
        chars[index] = (chars[index].code xor (key xor mask)).toChar()
    }
    return String(chars).intern()
}
