package compose.views.tools.installed.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

import jewel.Label

import org.xnap.commons.i18n.I18n

/**
 * Helper class to handle text content for the RowScope.
 */
internal class LabelContent(private val i18n: I18n) {
    @Composable
    operator fun invoke(self: RowScope) {
        val labelText = this@LabelContent.i18n.tr("")
        Label(text = labelText)
    }
}
