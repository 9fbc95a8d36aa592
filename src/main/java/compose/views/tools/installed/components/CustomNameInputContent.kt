/*
 * Renders a text input showing the tool's current custom name and sends each edit to
 * CustomNameChangeHandler, which saves it. A tool with no settings, or no custom name, shows an
 * empty field.
 */
package compose.views.tools.installed.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel

import jewel.Input

import org.xnap.commons.i18n.I18n

/**
 * Helper class to handle content for the RowScope.
 */
internal class CustomNameInputContent(
    private val tool: ApplicationManagerModelLocalEntryModel,
    private val i18n: I18n,
    private val applicationManager: ApplicationManager
) {
    @Composable
    operator fun invoke(self: RowScope) {
        // Each recomposition passes a fresh change handler bound to the same tool.
        Input(
            value = this@CustomNameInputContent.tool.settings?.customName ?: "",
            onChange = CustomNameChangeHandler(applicationManager, this@CustomNameInputContent.tool),
            placeholder = this@CustomNameInputContent.i18n.tr(""),
        )
    }
}
