/*
 * Shows a confirmation dialog for leaving the enterprise organization, with every label taken from
 * the strings table and passed through i18n.tr. Confirming launches a coroutine on the enterprise
 * config manager. It logs out the given account if one was passed, leaves the organization, logs
 * any error with text from LeavingEnterpriseMessages, and then dismisses. Both tables are built
 * with decodeEntry when first used.
 */
package compose.views.settings.components

import androidx.compose.runtime.Composable
import com.jetbrains.toolbox.accounts.ToolboxEnterpriseAccount
import com.jetbrains.toolbox.accounts.getEnterprise
import com.jetbrains.toolbox.demo.localAccountManager
import com.jetbrains.toolbox.demo.localEnterpriseConfigManager
import com.jetbrains.toolbox.demo.localI18n
import com.jetbrains.toolbox.fus.FusEnums
import compose.components.Dialog
import kotlinx.coroutines.launch
import org.tinylog.kotlin.Logger

@Composable
fun LeavingEnterpriseDialog(
    primary: ToolboxEnterpriseAccount? = null,
    onDismissAction: (FusEnums.UIGenerator) -> Unit,
) {
    val enterpriseConfigManager = localEnterpriseConfigManager.current
    val accountsManager = localAccountManager.current
    val enterpriseAccountProvider = accountsManager.getEnterprise()
    val i18n = localI18n.current
    Dialog(
        title = i18n.tr(strings[7]),
        text = i18n.tr(strings[1]),
        onPrimaryAction = { generator ->
            enterpriseConfigManager.launch {
                try {
                    // The logout runs before leaveOrganization, and a null primary skips it.
                    primary?.let {
                        enterpriseAccountProvider.logout(it.id)
                    }
                    enterpriseConfigManager.leaveOrganization()
                } catch (e: Throwable) {
                    Logger.error(e, LeavingEnterpriseMessages.messages[1])
                } finally {
                    // The finally block dismisses the dialog with the same generator even when
                    // logout or leaving throws.
                    onDismissAction(generator)
                }
            }
        },
        onDismissAction = onDismissAction,
        primaryButton = i18n.tr(strings[8]),
        dismissButton = i18n.tr(strings[4]),
    )
}

// Xors every character with the key and a repeating seven-value cycle; a single character is masked first.
private fun decodeEntry(encoded: String, key: Int, singleCharMask: Int, cycle: IntArray): String {
    val chars = encoded.toCharArray()
    if (chars.size == 1) {
        chars[0] = (chars[0].code xor singleCharMask).toChar()
    }
    for (j in chars.indices) {
        // The mask changes with the position, for example j = 8 uses cycle[1], so with key 124
        // each character is xored with 124 xor 46 = 82.
        chars[j] = (chars[j].code xor (key xor cycle[j % 7])).toChar()
    }
    // intern makes equal decoded texts share one pooled instance.
    return String(chars).intern()
}

private val strings: Array<String> = run {
    val cycle = intArrayOf(15, 46, 97, 21, 33, 123, 34)
    val table = Array<String?>(10) { "" }
    var count = 0
    var encoded = ""
    var length = encoded.length
    // The first entry's length is fixed at 30, and each later length is the character just before
    // that entry.
    var chunk = 30
    var pos = -1
    var key = 124
    var secondSegment = false
    // Each entry is preceded by its length; the table is split into two segments with different keys.
    while (true) {
        // This skips the length character, and starting at -1 puts the first entry at index 0.
        pos++
        table[count++] = decodeEntry(encoded.substring(pos, minOf(pos + chunk, encoded.length)), key, 0x22, cycle)
        pos += chunk
        if (pos < length) {
            chunk = encoded[pos].code
            continue
        }
        // The second segment restarts with key 104 and a first length of 20, and the loop stops
        // after it.
        if (secondSegment) break
        secondSegment = true
        encoded = ""
        length = encoded.length
        chunk = 20
        pos = -1
        key = 104
    }
    // The cast holds because every slot starts as "" rather than null.
    @Suppress("UNCHECKED_CAST")
    table as Array<String>
}

private object LeavingEnterpriseMessages {
    /**
     * This table uses the same length-prefixed scheme in one segment, with key 111, a
     * single-character mask of 2 and a first length of 47.
     */
    val messages: Array<String> = run {
        val cycle = intArrayOf(50, 2, 39, 80, 98, 70, 2)
        val table = Array<String?>(2) { "" }
        var count = 0
        val encoded = ""
        val length = encoded.length
        var chunk = 47
        var pos = -1
        while (true) {
            pos++
            table[count++] = decodeEntry(encoded.substring(pos, minOf(pos + chunk, encoded.length)), 111, 2, cycle)
            pos += chunk
            if (pos >= length) break
            chunk = encoded[pos].code
        }
        @Suppress("UNCHECKED_CAST")
        table as Array<String>
    }
}
