/*
 * Draws the proxy form field, whose input is the proxy-type radio group. It reads the settings
 * state to decide whether to tag the field, and passes the fixed proxy type, descriptions,
 * translator and settings manager through to the radio content. Choices made in that group write
 * back into the settings manager, which updates the state read here.
 */
package compose.views.settings.components

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.LayoutDirection

import com.jetbrains.toolbox.SettingsManager
import com.jetbrains.toolbox.datamodel.ProxyType
import com.jetbrains.toolbox.datamodel.SelfSettings

import compose.components.form.Field
import compose.components.form.FormFields
import compose.components.form.DefaultFieldPaddings
import compose.components.form.formField

import jewel.unit

import org.xnap.commons.i18n.I18n

internal class ProxyFieldContent(
  private val settings: State<SelfSettings>,
  private val proxyType: ProxyType,
  private val proxyTypeDescriptions: Map<ProxyType, String>,
  private val i18n: I18n,
  private val settingsManager: SettingsManager,
) {
  @Composable
  operator fun invoke(scope: AnimatedVisibilityScope) {
    // Reading settings.value during composition subscribes this field to it, so toggling
    // proxy.enabled adds or removes the formField tag on recomposition.
    Field(
      modifier = if (settings.value.proxy.enabled) Modifier.formField(FormFields.Proxy) else Modifier,
      paddings = PaddingValues(
        start = DefaultFieldPaddings.calculateStartPadding(LayoutDirection.Ltr) + 2.5.unit,
        top = DefaultFieldPaddings.calculateTopPadding(),
        end = DefaultFieldPaddings.calculateEndPadding(LayoutDirection.Ltr),
        bottom = DefaultFieldPaddings.calculateBottomPadding(),
      ),
      input = {
        ProxyTypeRadioContent(
          proxyType = proxyType,
          proxyTypeDescriptions = proxyTypeDescriptions,
          i18n = i18n,
          settingsManager = settingsManager,
        )(this)
      }
    )
  }
}
