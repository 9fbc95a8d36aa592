/*
 * Shows the system proxy link content inside a form Field within an animated visibility block. The
 * i18n and OS integration objects are handed straight to SystemProxyLinkContent, which runs in the
 * Field's input scope.
 */
package compose.views.settings.components

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.LayoutDirection
import com.jetbrains.toolbox.OSIntegrationManager
import compose.components.form.Field
import compose.components.form.DefaultFieldPaddings
import jewel.unit
import org.xnap.commons.i18n.I18n

// Field that keeps the default horizontal paddings but uses its own top and bottom padding.
internal class SystemProxyFieldContent(
    private val i18n: I18n,
    private val osIntegration: OSIntegrationManager
) : @Composable (AnimatedVisibilityScope) -> Unit {
    @Composable
    override fun invoke(thisVisibility: AnimatedVisibilityScope) {
        Field(
            paddings = PaddingValues(
                start = DefaultFieldPaddings.calculateStartPadding(LayoutDirection.Ltr),
                top = 2.unit,
                end = DefaultFieldPaddings.calculateEndPadding(LayoutDirection.Ltr),
                bottom = 1.unit
            ),
            input = { SystemProxyLinkContent(i18n = i18n, osIntegration = osIntegration)(this) }
        )
    }
}
