/*
 * Renders the proxy credentials entry of the settings form as one Field, with a label from
 * ProxyLabelEntry and an input area from ProxySectionRowContent. The row receives the same I18n,
 * settings state, SettingsManager and saved-password state that are passed in here.
 */
package compose.views.settings.components

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.unit.LayoutDirection

import com.jetbrains.toolbox.SettingsManager
import com.jetbrains.toolbox.datamodel.SelfSettings

import compose.components.form.Field
import compose.components.form.DefaultFieldPaddings

import org.xnap.commons.i18n.I18n

/**
 * Holds only shared dependencies; each invocation builds new label and row helpers that read the
 * current state when they compose.
 */
internal class ProxySectionFieldContent(
    private val i18n: I18n,
    private val settingsState: State<SelfSettings>,
    private val settingsManager: SettingsManager,
    private val savedPasswordState: MutableState<String>,
) {
    @Composable
    operator fun invoke(scope: AnimatedVisibilityScope) {
        Field(
            paddings = PaddingValues(
                start = DefaultFieldPaddings.calculateStartPadding(LayoutDirection.Ltr),
                top = DefaultFieldPaddings.calculateTopPadding() * 2,
                end = DefaultFieldPaddings.calculateEndPadding(LayoutDirection.Ltr),
                bottom = DefaultFieldPaddings.calculateBottomPadding(),
            ),
            label = { ProxyLabelEntry(i18n = i18n)() },
            input = {
                ProxySectionRowContent(
                    i18n = i18n,
                    settingsState = settingsState,
                    settingsManager = settingsManager,
                    savedPasswordState = savedPasswordState,
                )(this)
            }
        )
    }
}
