package compose.views.tools.available.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteEntryModel

import components.layout.ViewDelimiter

import compose.components.ToolLinks
import compose.jewel.SimpleHtmlView

/**
 * A view used to display information about a particular tool. If the
 * tool doesn't expose an html overview, its plain description is shown.
 * Otherwise, the overview is displayed as a html view. The tool links
 * follow below a delimiter.
 */
@Composable
fun ToolOverview(
    model: ApplicationManagerModelRemoteEntryModel,
    modifier: Modifier = Modifier
) = Column(modifier = modifier.fillMaxSize()) {
    val overview = model.feedItem.productOverview
    if (overview == null || overview.htmlDescription.isEmpty()) {
        Text(model.feedItem.description)
    } else {
        SimpleHtmlView(overview.htmlDescription)
    }
    ViewDelimiter()
    ToolLinks(model.feedItem)
}
