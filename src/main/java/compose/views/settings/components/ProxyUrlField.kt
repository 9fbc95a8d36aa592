/*
 * Puts the proxy URL input inside a form Field shown within an animated visibility block. The
 * i18n, settings state and manager are passed unchanged to a ProxyConfigInput, which runs in the
 * Field's input RowScope.
 */
package compose.views.settings.components

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.jetbrains.toolbox.SettingsManager
import com.jetbrains.toolbox.datamodel.SelfSettings
import compose.components.form.Field
import org.xnap.commons.i18n.I18n

internal class ProxyUrlField(
    private val i18n: I18n,
    private val settingsDelegate: State<SelfSettings>,
    private val settingsManager: SettingsManager
) : @Composable (AnimatedVisibilityScope) -> Unit {
    @Composable
    override fun invoke(thisVisibility: AnimatedVisibilityScope) {
        Field(
            input = { ProxyConfigInput(
                i18n = i18n,
                settingsDelegate = settingsDelegate,
                settingsManager = settingsManager
            )(this) }
        )
    }
}
