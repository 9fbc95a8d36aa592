/*
 * Renders the description block of an installed tool inside a column. It shows a localized line
 * naming the OS integration's quick-launch mechanism with that name highlighted. When the tool
 * reports a missing-permission message, it adds a gap and an expandable tooltip with that message.
 */
package compose.views.tools.installed.components

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.SpanStyle
import com.jetbrains.toolbox.OSIntegrationManager
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import compose.components.form.DescriptionEntry
import com.jetbrains.toolbox.i18n.pgettext
import org.xnap.commons.i18n.I18n

@Composable
internal fun ColumnScope.DescriptionEntryContent(
    i18n: I18n,
    osIntegration: OSIntegrationManager,
    tool: ApplicationManagerModelLocalEntryModel,
) {
    // The {0} placeholder is filled with osIntegration.getName(), and the highlighting map's key
    // matches the <highlight> tag in the string. The tagged name is drawn in the
    // control-background colour over the focus colour.
    DescriptionEntry(
        content = {
            HighlightedText(
                modifier = Modifier,
                text = i18n.pgettext(
                    "tools.tab.local.app.highlighted_text",
                    "You can quickly launch this tool using <highlight>{0}</highlight>",
                    osIntegration.getName()
                ),
                highlighting = mapOf(
                    "highlight" to SpanStyle(
                        background = JBTheme.colors.compose.focusColor,
                        color = JBTheme.colors.control.background,
                    )
                )
            )
            if (tool.missingPermissionMessage != null) {
                // The quarter-padding gap and the tooltip appear only together, when a message
                // exists.
                Spacer(modifier = Modifier.height(QUARTER_PADDING))
                // After the null check above, the empty-string fallback serves the nullable type.
                // The tooltip's link is rendered as text labelled "Expand".
                AdditionalInfoTooltip(
                    title = i18n.pgettext("tools.tab.missing.permissions", "One-Click Launch reports missing permissions"),
                    text =  tool.missingPermissionMessage ?: "",
                    additionalInfoTooltipLinkStyle = AdditionalInfoTooltipLinkStyle.AsText,
                    clickableText = i18n.pgettext(
                        "tools.tab.missing.permissions.expand",
                        "Expand"
                    )
                )
            }
        }
    )
}
