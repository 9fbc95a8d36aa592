/*
 * Renders a translated link button as a RowScope slot: its label passes through stringRes before
 * the i18n lookup, and clicks go to InternalSectionSnackbarClick with the held managers.
 */
package compose.views.settings.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import com.jetbrains.toolbox.manager.SnackbarManager
import com.jetbrains.toolbox.manager.StatisticsManager
import compose.components.LinkButton
import org.xnap.commons.i18n.I18n

/**
 * Being a function type, an instance can be passed wherever composable row content is expected.
 */
internal class InternalSectionButtonLambda(
    private val i18n: I18n,
    private val statisticsManager: StatisticsManager,
    private val snackbarManager: SnackbarManager
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        LinkButton(
            text = i18n.tr(stringRes("~n»/ÕØÓcɺ±î#")),
            onClick = InternalSectionSnackbarClick(statisticsManager, snackbarManager)
        )
    }
}

// Decodes an obfuscated string literal with a position-dependent XOR key.
private fun stringRes(encoded: String): String {
    val chars = encoded.toCharArray()
    // A one-character input gets an extra XOR with 0x7c before the loop applies its per-index key.
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor 0x7c).toChar()
    }
    for (index in chars.indices) {
        val mask = when (index % 7) {
            0 -> 56
            1 -> 124
            2 -> 5
            3 -> 116
            4 -> 112
            5 -> 116
            else -> 124
        }
        // The key is 30 xor the mask, so index 9 gives mask 5 and key 27.
        chars[index] = (chars[index].code xor (30 xor mask)).toChar()
    }
    return String(chars).intern()
}
