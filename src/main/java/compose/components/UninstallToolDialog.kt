package compose.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.jetbrains.toolbox.demo.localApplicationManager
import com.jetbrains.toolbox.demo.localI18n
import com.jetbrains.toolbox.demo.localStatisticsManager
import com.jetbrains.toolbox.fus.Fus
import com.jetbrains.toolbox.fus.FusEnums
import kotlinx.coroutines.launch

// Translation keys are stored encoded and decoded once when the file is loaded.
private val strings: Array<String?> = run {
    // Each decoded piece fills the next of the fourteen slots in order.
    val result = Array<String?>(14) { "" }
    var index = 0
    var blob = ""
    var length = blob.length
    var chunk = 6
    // Starting at -1 makes the first increment land on index 0; later increments step past the
    // length character.
    var pos = -1
    var key = 81
    var lastBlob = false
    while (true) {
        pos++
        result[index++] = decodeString(key, toKeyChars(blob.substring(pos, minOf(pos + chunk, blob.length))))
        pos += chunk
        // The character after each piece holds the next piece's length as its char code.
        if (pos < length) {
            chunk = blob[pos].code
        } else if (!lastBlob) {
            blob = ""
            length = blob.length
            chunk = 9
            pos = -1
            key = 96
            lastBlob = true
        } else {
            break
        }
    }
    result
}

/**
 * Draws nothing when uninstallInfo is null; the remove flag picks the title, message and hint keys
 * together.
 */
@Composable
fun UninstallToolDialog(
    uninstallInfo: ToolUninstallInfo? = null,
    onConfirm: () -> Unit, onCancel: () -> Unit,
) {
    val applicationManager = localApplicationManager.current
    val statisticsManager = localStatisticsManager.current
    val i18n = localI18n.current

    uninstallInfo?.also {
        val title = if (uninstallInfo.remove) i18n.tr(strings[6]) else i18n.tr(strings[7])
        val message = if (uninstallInfo.remove) i18n.tr(strings[1], uninstallInfo.name) else i18n.tr(strings[10], uninstallInfo.name)
        val messageHint = if (uninstallInfo.remove) i18n.tr(strings[0]) else i18n.tr(strings[12])
        val iUnderstand = i18n.tr(strings[4])

        Dialog(
            message,
            messageHint,
            {
                // The uninstall runs in a coroutine, so onConfirm is called without waiting for it
                // to finish.
                applicationManager.launch {
                    applicationManager.uninstallApplication(uninstallInfo.applicationType, uninstallInfo.channelId)
                }
                statisticsManager.logger.log(
                    Fus.Counters.UI.notifications,
                    FusEnums.UIAction.OK,
                    uninstallInfo.eventGenerator,
                    FusEnums.NotificationType.UNINSTALL_CONFIRMATION
                )
                onConfirm()
            },
            Modifier,
            title,
            iUnderstand,
            {
                // Cancel logs to the same counter and notification type as confirm, differing only
                // in the action.
                statisticsManager.logger.log(
                    Fus.Counters.UI.notifications,
                    FusEnums.UIAction.CANCEL,
                    uninstallInfo.eventGenerator,
                    FusEnums.NotificationType.UNINSTALL_CONFIRMATION
                )
                onCancel()
            },
            null
        )
    }
}

private fun toKeyChars(s: String): CharArray {
    val chars = s.toCharArray()
    // Only single-character pieces get the extra xor with 6.
    if (chars.size == 1) {
        chars[0] = (chars[0].code xor 6).toChar()
    }
    return chars
}

private fun decodeString(key: Int, chars: CharArray): String {
    for (i in chars.indices) {
        // The mask cycles with position modulo 7, so position 7 reuses 26; with key 81, position 0
        // is xored with 81 xor 26 = 75.
        val mask = when (i % 7) {
            0 -> 26
            1 -> 20
            2 -> 42
            3 -> 46
            4 -> 37
            5 -> 12
            else -> 6
        }
        chars[i] = (chars[i].code xor (key xor mask)).toChar()
    }
    // intern returns the pooled instance for equal text.
    return String(chars).intern()
}
