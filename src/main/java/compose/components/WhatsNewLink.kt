/*
 * Builds two clickable what's-new links in Compose: one for an installed tool and one for an
 * update of the app itself. Each composable reads the navigator, i18n and statistics manager from
 * composition locals. Each picks a localized title from the file's decoded string table. On click,
 * each logs an OPEN usage event and then navigates to the matching what's-new screen. The string
 * table is filled once when the file loads, so both composables only index into it.
 */
package compose.components

import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import com.jetbrains.toolbox.UpdateInfo
import com.jetbrains.toolbox.datamodel.ApplicationIdAndChannel
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteFeedItem
import com.jetbrains.toolbox.demo.localI18n
import com.jetbrains.toolbox.demo.localStatisticsManager
import com.jetbrains.toolbox.fus.Fus
import com.jetbrains.toolbox.fus.FusEnums
import com.jetbrains.toolbox.i18n.tra
import navigation.Screen
import navigation.localNavigator

// Encoded string table of this file, decoded once on class load
private val strings: Array<String> = decodeStrings()

/**
 * Fills a 15-slot table by walking a blob piece by piece. Each piece is decoded with the current
 * key, and the character right after it gives the length of the next piece. When the first blob
 * runs out, a second blob is processed with its own key and starting length, and then the loop
 * stops.
 */
private fun decodeStrings(): Array<String> {
    val result = Array(15) { "" }
    var count = 0
    var blob = ""
    var length = blob.length
    var chunk = '\u0014'.code
    // Starts at -1 because the loop increments pos before each substring.
    var pos = -1
    var key = 82
    var secondBlob = false
    while (true) {
        pos++
        val piece = blob.substring(pos, minOf(pos + chunk, blob.length))
        result[count++] = decodeChars(key, toChars(piece))
        pos += chunk
        if (pos < length) {
            chunk = blob[pos].code
            continue
        }
        if (secondBlob) {
            break
        }
        blob = ""
        length = blob.length
        chunk = 8
        pos = -1
        key = 100
        secondBlob = true
    }
    return result
}

/**
 * A single-character piece gets an extra xor with 5 before the shared decoding; longer pieces pass
 * through unchanged.
 */
private fun toChars(text: String): CharArray {
    val chars = text.toCharArray()
    if (chars.size == 1) {
        chars[0] = (chars[0].code xor 5).toChar()
    }
    return chars
}

/**
 * Xors each character with the key combined with a mask that cycles every seven positions, so
 * equal characters decode differently by position; the result is interned.
 */
private fun decodeChars(key: Int, chars: CharArray): String {
    for (index in chars.indices) {
        val mask = when (index % 7) {
            0 -> 17
            1 -> 12
            2 -> 106
            3 -> 84
            4 -> 92
            5 -> 95
            else -> 5
        }
        chars[index] = (chars[index].code xor (key xor mask)).toChar()
    }
    return String(chars).intern()
}

@Composable
fun WhatsNewInToolLink(
    tool: ApplicationManagerModelLocalEntryModel,
    sourceForFUS: FusEnums.UISource,
    ignoreAvailableUpdate: Boolean = false,
    distinguishBuilds: Boolean = false,
) {
    val nav = localNavigator.current
    val i18n = localI18n.current
    val statistics = localStatisticsManager.current

    val installedVersion = tool.feedItem

    // When ignoreAvailableUpdate is true, the update is never considered, so both the title and
    // the navigation target fall back to the installed version.
    val availableUpdate = if (ignoreAvailableUpdate) null else tool.defaultUpdate?.let {
        ApplicationManagerModelRemoteFeedItem.fromFeedItem(it)
    }

    val title = when {
        //If we don't see updates, just link to the installed version whatsnew
        availableUpdate == null -> i18n.tr(strings[7])
        //In some cases we have the version the same in both, but we still want to show whats new in the new version
        distinguishBuilds && installedVersion.version == availableUpdate.version -> i18n.tra(
            strings[12], strings[2] to availableUpdate.build
        )

        //Otherwise name the available update's version
        else -> i18n.tra(strings[14], strings[9] to availableUpdate.version)
    }

    Link(
        text = title,
        onClick = {
            statistics.logger.logVararg(Fus.Counters.UI.whatsNew) {
                action = FusEnums.UIAction.OPEN
                generator = FusEnums.UIGenerator.MOUSE
                source = sourceForFUS

                // Logs the same item that the screen will display: the update if there is one,
                // otherwise the installed version.
                withTool(availableUpdate ?: installedVersion)
            }

            //Available update always comes first
            val displayedVersion = availableUpdate ?: installedVersion

            nav.navigate(
                Screen.WhatsNewInInstalledTool(
                    displayedVersion,
                    ApplicationIdAndChannel(tool.feedItem.applicationType, tool.channelId),
                    tool.isDetected,
                    tool.settings?.installedViaLink ?: false
                )
            )
        },
        style = MaterialTheme.typography.body2
    )
}


@Composable
fun WhatsNewInAppLink(availableUpdate: UpdateInfo) {
    val navigator = localNavigator.current
    val statisticsManager = localStatisticsManager.current
    val i18n = localI18n.current
    Link(
        text = i18n.tra(strings[8], strings[6] to availableUpdate.version),
        onClick = {
            statisticsManager.logger.logVararg(Fus.Counters.UI.whatsNew) {
                action = FusEnums.UIAction.OPEN
                generator = FusEnums.UIGenerator.MOUSE
                // The event records the update's version as self, and its source is always the
                // settings UI.
                withSelf(availableUpdate.version)
                source = FusEnums.UISource.TOOLBOX_SETTINGS
            }

            navigator.navigate(Screen.WhatsNewInApp(availableUpdate))
        },
        style = MaterialTheme.typography.body2
    )
}
