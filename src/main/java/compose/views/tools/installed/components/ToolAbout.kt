/*
 * Lays out a tool's about section in a fixed order: the card, a delimiter, then the feed item's
 * links with an extra link to other versions.
 */
package compose.views.tools.installed.components

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import components.layout.ViewDelimiter
import compose.components.OtherVersionsLink
import compose.components.ToolLinks
import compose.components.layout.DefaultItemContentPadding
import jewel.getUnit

@Composable
fun ToolAbout(model: ApplicationManagerModelLocalEntryModel) {
    // The card's start and end padding are zero, while top and bottom reuse
    // DefaultItemContentPadding.
    ToolCard(
        model,
        PaddingValues(
            start = getUnit(0),
            top = DefaultItemContentPadding.calculateTopPadding(),
            end = getUnit(0),
            bottom = DefaultItemContentPadding.calculateBottomPadding()
        )
    )
    ViewDelimiter()
    ToolLinks(
        model.feedItem
    ) {
        // Passed as trailing content to ToolLinks, which decides where this link is placed.
        OtherVersionsLink(model.feedItem.applicationType, model.feedItem.name)
    }
}
