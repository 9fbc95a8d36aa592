/*
 * Renders a card for the active JetBrains account: its name or email, an avatar, a logout action,
 * and one link per other account that switches to it. A final disabled link has a handler that
 * would start a login in a coroutine launched on the account provider. Nothing is emitted when
 * there is no active account.
 */
package compose.views.settings.components

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.jetbrains.toolbox.accounts.JetBrainsAccount
import com.jetbrains.toolbox.accounts.JetBrainsAccountProvider
import com.jetbrains.toolbox.i18n.tra
import com.jetbrains.toolbox.manager.StatisticsManager

import compose.components.Link
import compose.components.layout.Card

import jewel.getUnit

import kotlinx.coroutines.launch

import org.xnap.commons.i18n.I18n

/**
 * The active account and the list are passed separately, so the list may include the active
 * account, which is filtered out below.
 */
@Composable
internal fun AnimatedVisibilityScope.AccountCardContent(activeAccount: JetBrainsAccount?, cardModifier: Modifier, i18n: I18n, jba: JetBrainsAccountProvider, statisticsManager: StatisticsManager, accounts: List<JetBrainsAccount>) {
    // Returning early leaves this visibility scope without any card while no account is active.
    if (activeAccount == null) return
    val email = activeAccount.email
    val displayName = activeAccount.fullName.ifEmpty { email }

    compose.components.layout.Card (
        name = displayName,
        description = email,
        modifier = cardModifier,
        icon = { AccountCardAvatarContent(displayName, email)() },
        action = { AccountCardLogoutButton(i18n, jba, statisticsManager, activeAccount)(this) },
        links = {
            // One link per account other than the active one
            for (account in accounts) {
                // Accounts are matched by id rather than by object, so the active account never
                // gets a switch link to itself.
                if (account.id == activeAccount.id) continue
                // Pairs label 2 with this account's email and spreads it as the arguments for
                // translating label 4.
                val temp = arrayOf(labels[2] to account.email)
                Link(
                    text = i18n.tra(labels[4], *temp),
                    modifier = Modifier.padding(bottom = getUnit(1)),
                    onClick = AccountCardSwitchAction(statisticsManager, jba, account),
                    style = MaterialTheme.typography.body2
                )
            }
            Link(i18n.tr(labels[3]), style = MaterialTheme.typography.body2, enabled = false, onClick = {
                jba.launch { accountLogin(statisticsManager, jba) }
            })
        }
    )
}

/**
 * Entries are read by index 2, 3 and 4 above, so reordering them changes which text each link
 * uses.
 */
private val labels =
    arrayOf(
        "EDQQVA\u000COXGVQ",
        "EQ^TXVq\u000BUXP1\nXEPq",
        "EQ^TXVq\u000BPOLW\nAXP&",
        "EQ^TXVq\rNOPVGSUV@\n JFRDAHS",
        "PVKRKVP\u000CIKWLVWP\nIKLWLW"
    )
