/*
 * Lays out an available tool's page: a View with the install footer, zero content padding and no
 * content scrolling of its own, holding OverviewTabsContent. The selected tab is kept by
 * rememberSaveable keyed on the tool's applicationType, so it survives recreation and starts again
 * from OverviewSelectedTabInitializer when a tool of another type is shown.
 */
package compose.views.tools.available

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.unit.dp

import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteEntryModel
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalStatisticsManager

import components.layout.View

import compose.views.tools.available.components.ToolInstallFooter
import compose.views.tools.available.components.ToolOverview

/** The page of an available tool: its overview and its versions, with the install footer. */
@Composable
fun Overview(tool: ApplicationManagerModelRemoteEntryModel) {
    val i18n = LocalI18n.current
    val statisticsManager = LocalStatisticsManager.current
    val selectedTab = rememberSaveable(tool.feedItem.applicationType, init = OverviewSelectedTabInitializer)
    View(
        footerContent = { ToolInstallFooter(tool) },
        contentPaddings = PaddingValues(0.dp),
        contentScrollable = false,
    ) {
        // The tabs get the same selectedTab state, so a tab switch made there is what
        // rememberSaveable keeps.
        OverviewTabsContent(i18n, tool, statisticsManager, selectedTab)
    }
}

/** The overview tab of [Overview]. */
@Composable
internal fun OverviewToolOverviewContent(tool: ApplicationManagerModelRemoteEntryModel) {
    ToolOverview(tool)
}
