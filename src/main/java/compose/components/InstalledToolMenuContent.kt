/*
 * Shows a menu label: the text is translated through the injected I18n and drawn in the theme's
 * onError color.
 */
package compose.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.LocalContentColor
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import org.xnap.commons.i18n.I18n

internal class InstalledToolMenuContent(private val i18n: I18n) {

    /**
     * Content is an extension on RowScope, so it can only be called inside a Row's content lambda.
     */
    @Composable
    fun RowScope.Content() {
        // The provider sets the content color for the Text nested inside it only, not for other
        // children of the row.
        CompositionLocalProvider(LocalContentColor provides MaterialTheme.colors.onError) {
            Text(text = i18n.tr(InstalledToolMenuContent.Labels.menuLabel))
        }
    }

    private object Labels {
        val menuLabel = ""
    }
}
