/*
 * Emits status items, starting with a box of three fading labels: a checking message, an
 * update-in-progress message and an update button, whose conditions keep at most one visible. An
 * expired-account warning and a gift button may follow, and the main menu always ends the items.
 * Some localisation keys come from a table the companion object builds once.
 */
package views

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.width
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.jetbrains.toolbox.CheckingForUpdatesStatus
import com.jetbrains.toolbox.ModelUpdateReason
import com.jetbrains.toolbox.UpdateInfo
import com.jetbrains.toolbox.UpdateManager
import com.jetbrains.toolbox.accounts.AccountManager
import com.jetbrains.toolbox.accounts.jba
import com.jetbrains.toolbox.demo.LocalStorageManager
import com.jetbrains.toolbox.i18n.tra
import com.jetbrains.toolbox.manager.StatisticsManager
import com.jetbrains.toolbox.manager.StorageManager
import compose.components.decorations.FadeInOut
import compose.jewel.TooltipArea
import compose.navigation.Navigator
import jewel.body3
import jewel.tooltip
import jewel.unit
import org.xnap.commons.i18n.I18n

class MainContent(
    private val accountManager: AccountManager,
    private val selfUpdates: UpdateInfo,
    private val i18n: I18n,
    private val checkForUpdatesState: State<CheckingForUpdatesStatus>,
    private val updateManager: UpdateManager,
    private val statisticsManager: StatisticsManager,
    private val navigator: Navigator
) {
    @Composable
    operator fun invoke() {
        val updateState by checkForUpdatesState
        Box(contentAlignment = Alignment.CenterEnd) {
            // Hidden for checks started by the window being shown; for example, running with
            // reason WINDOW_SHOWN shows no label at all, since the next two both need running to
            // be false.
            FadeInOut(updateState.running && updateState.reason != ModelUpdateReason.WINDOW_SHOWN) {
                Text(
                    tra(i18n, "/ui/checking.updates"), style = MaterialTheme.typography.tooltip
                )
            }
            FadeInOut(!updateState.running && selfUpdates.updateRunning) {
                Text(
                    tra(i18n, "/ui/update_running"), style = MaterialTheme.typography.tooltip
                )
            }
            // Requires both running flags to be false, so it never overlaps the two labels above.
            FadeInOut(
                !updateState.running && !selfUpdates.updateRunning && selfUpdates.updateAvailable
            ) {
                // Built once, with no keys, when this block enters composition, so later version
                // or changelog changes are not picked up while it stays shown; the !! throws if no
                // validated update info exists then.
                val hoverText = remember {
                    "${tra(i18n, "/ui/update_version")} ${selfUpdates.validatedUpdateInfo!!.version}\n\n" +
                            selfUpdates.lastChangeLogs
                }
                // the tooltip wraps the button: an overlay over it would take the button's clicks
                TooltipArea(hoverText) {
                TextButton(
                    text = tra(i18n, "/ui/update_available"),
                    onClick = { updateManager.updateManually() },
                    style = TextButtonStyle.textButtonStyle(
                        foreground = Colors.YELLOW,
                        foregroundHovered = Colors.YELLOW,
                        foregroundFocused = Colors.YELLOW,
                        textStyle = MaterialTheme.typography.body3
                    )
                )
                }
            }
        }
        // A null account and an unexpired one both fail the == true test, so the warning appears
        // only for an account known to be expired.
        val account = accountManager.jba.activeAccount.collectAsState().value
        if (account?.expired == true) {
            Spacer(modifier = Modifier.width(1.unit))
            AuthenticationWarning()
        }
        val storageManager: StorageManager = LocalStorageManager.current
        val storage by storageManager.storage.collectAsState()
        val lastShownWhatsNewVersion: String? = storage.lastShownWhatsNewVersion
        val currentFeedItem = selfUpdates.currentFeedItem
        if (shouldShowWhatsNewIcon(selfUpdates, currentFeedItem, lastShownWhatsNewVersion)) {
            // Even when the check passes, nothing is drawn without a feed item.
            currentFeedItem?.let {
                Spacer(modifier = Modifier.width(1.unit))
                // The message key and its placeholder name are table slots 2 and 5, the
                // placeholder bound to the feed item's version; the same text serves as tooltip
                // and button content.
                val content = tra(i18n, decodedStrings[2], decodedStrings[5] to currentFeedItem.version)
                TooltipArea(content) {
                    GiftButtonContent(
                        content = content,
                        statisticsManager = statisticsManager,
                        navigator = navigator,
                        currentFeedItem = currentFeedItem,
                        storageManager = storageManager,
                        selfUpdates = selfUpdates
                    )()
                }
            }
        }
        Spacer(modifier = Modifier.width(1.unit))
        MainMenu()
    }

    companion object {
        // Strings are kept XOR-encoded and decoded once when the class is loaded
        private val decodedStrings: Array<String> = decodeStrings()

        @Suppress("UNCHECKED_CAST")
        private fun decodeStrings(): Array<String> {
            // Seven slots start empty; count runs on across both parts, so their chunks together
            // must fit in seven, and unfilled slots stay empty.
            val result = Array<String?>(7) { "" }
            var count = 0
            // Each part: encoded text, decoding key, length of its first chunk
            for ((encoded, key, firstLength) in listOf(Triple("", 11, 50), Triple("", 87, 7))) {
                var index = 0
                var length = firstLength
                while (true) {
                    // The end index is clamped, so a last chunk may be short; each part yields at
                    // least one chunk, since decoding precedes the end test.
                    result[count++] = decode(key, mask(encoded.substring(index, minOf(index + length, encoded.length))))
                    index += length
                    if (index >= encoded.length) break
                    // The next chunk's length is stored in the char before it
                    length = encoded[index].code
                    index++
                }
            }
            return result as Array<String>
        }

        private fun mask(text: String): CharArray {
            val chars = text.toCharArray()
            // Only one-char chunks get this extra XOR; longer ones pass through unchanged.
            if (chars.size == 1) {
                chars[0] = (chars[0].code xor 0x2c).toChar()
            }
            return chars
        }

        private fun decode(key: Int, chars: CharArray): String {
            for (index in chars.indices) {
                // Salts repeat every seven positions, with 5 and 6 sharing 44; with key 11,
                // positions 0 and 7 are both XORed with 11 xor 125 = 118.
                val salt = when (index % 7) {
                    0 -> 125
                    1 -> 41
                    2 -> 80
                    3 -> 115
                    4 -> 116
                    5 -> 44
                    else -> 44
                }
                chars[index] = (chars[index].code xor (key xor salt)).toChar()
            }
            // The array is changed in place and the result interned, so equal decoded strings
            // share one pooled instance.
            return String(chars).intern()
        }
    }
}
