/*
 * Renders the settings screen as a composable function object. It first provides the highlighted
 * form field and the input event delay to everything inside it. It then lays out the account card,
 * an optional enterprise account card, and the appearance, tools and proxy sections, plus an
 * internal section when settings enable it. Login cancellation, section expansion and highlighting
 * live in MutableState objects owned by the caller, so the caller sees every change made here.
 * Expanding the tools or proxy section logs a usage statistic, but collapsing it does not.
 */
package compose.views.settings

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import com.jetbrains.toolbox.UpdateInfo
import com.jetbrains.toolbox.accounts.AccountManager
import com.jetbrains.toolbox.accounts.getEnterprise
import com.jetbrains.toolbox.demo.localSettingsManager
import com.jetbrains.toolbox.fus.Fus
import com.jetbrains.toolbox.fus.FusEnums
import com.jetbrains.toolbox.manager.StatisticsManager
import compose.components.form.FORM_ON_INPUT_EVENT_DELAY
import compose.components.form.FormFields
import compose.components.form.HighlightedFormField
import compose.components.form.formField
import compose.components.form.LocalHighlightedFormField
import compose.views.settings.components.AccountCard
import compose.views.settings.components.AppearanceBehaviorSection
import compose.views.settings.components.EnterpriseAccountCard
import compose.views.settings.components.InternalSection
import compose.views.settings.components.ProxySection
import compose.views.settings.components.ToolsSection
import jewel.LocalOnInputEventDelay

class SettingsComposable(
    private val highlightedFormFieldState: MutableState<HighlightedFormField?>,
    private val loginCanceledState: MutableState<Boolean>,
    private val accountManager: AccountManager,
    private val updates: UpdateInfo,
    private val statisticsManager: StatisticsManager,
    private val toolsExpandedState: MutableState<Boolean>,
    private val proxyExpandedState: MutableState<Boolean>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        CompositionLocalProvider(
            LocalHighlightedFormField provides (highlightedFormFieldState.value ?: HighlightedFormField()),
            LocalOnInputEventDelay provides FORM_ON_INPUT_EVENT_DELAY,
        ) {
            // Account.
            AccountCard(
                modifier = Modifier.formField(FormFields.Account),
                onLoginCancel = { loginCanceledState.value = true },
            )

            // collectAsState recomposes this screen whenever the active enterprise account
            // changes, so the card appears or disappears along with it.
            val enterpriseAccount = accountManager.getEnterprise().activeAccount
                .collectAsState().value
            if (enterpriseAccount != null) {
                // The delimiter is emitted inside this branch, so it only appears when the
                // enterprise card does.
                AccountDelimiter()
                EnterpriseAccountCard(enterpriseAccount)
            }

            // Appearance and behavior.
            AccountDelimiter()
            AppearanceBehaviorSection(updates)

            ToolsSection(
                onClick = {
                    if (!toolsExpandedState.value) {
                        statisticsManager.logger.logVararg(Fus.Counters.UI.selfSettings) {
                            action = FusEnums.UIAction.EXPAND_SECTION
                            generator = FusEnums.UIGenerator.MOUSE
                            section = FusEnums.SelfSettingsSection.TOOLS
                        }
                    }
                    toolsExpandedState.value = !toolsExpandedState.value
                },
                expanded = toolsExpandedState.value,
            )

            // This uses the same toggle-and-log pattern as the tools section, but records the
            // proxy section.
            ProxySection(
                onClick = {
                    if (!proxyExpandedState.value) {
                        statisticsManager.logger.logVararg(Fus.Counters.UI.selfSettings) {
                            action = FusEnums.UIAction.EXPAND_SECTION
                            generator = FusEnums.UIGenerator.MOUSE
                            section = FusEnums.SelfSettingsSection.PROXY
                        }
                    }
                    proxyExpandedState.value = !proxyExpandedState.value
                },
                expanded = proxyExpandedState.value,
            )

            val settingsManager = localSettingsManager.current
            val settings = settingsManager.settings.collectAsState().value
            // Returning early skips only the internal section, because everything above it has
            // already been emitted.
            if (!settings.internal.enabled) {
                return@CompositionLocalProvider
            }

            // Internal.
            InternalSection()
        }
    }
}
