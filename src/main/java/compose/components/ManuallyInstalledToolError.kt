/*
 * Shows the manually-installed-tool error text with the theme's onError colour provided as
 * LocalContentColor, so a Text inside uses that colour unless it is given one of its own.
 */
package compose.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.LocalContentColor
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import org.xnap.commons.i18n.I18n

internal class ManuallyInstalledToolError(private val i18n: I18n) {
    @Composable
    operator fun invoke(scope: RowScope) {
        CompositionLocalProvider(LocalContentColor provides MaterialTheme.colors.onError) {
            ManuallyInstalledToolErrorText(i18n).invoke()
        }
    }
}
