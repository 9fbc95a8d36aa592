/*
 * Draws one entry of the available-tools list as a large item built from the remote entry's feed
 * item. A click logs a usage counter and then navigates to the tool's screen, keyed by its
 * application type. The action slot holds the install button, which receives the application and
 * statistics managers and the onToolInstalling callback. The row keeps its own hover flag and
 * clears it whenever a group toggle begins.
 */
package compose.components

import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteEntryModel
import com.jetbrains.toolbox.demo.LocalApplicationManager
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalStatisticsManager
import com.jetbrains.toolbox.fus.Fus

import compose.components.layout.ItemTitle
import compose.components.layout.LargeItem

import jewel.ImageFromDataUrl

import navigation.LocalNavigator
import navigation.Screen

/**
 * A row of the available tools: click opens the tool's page, the button installs its latest build.
 * While [toggling] the group is being expanded or collapsed, so the row takes no hover.
 */
@Composable
internal fun AvailableTool(
    model: ApplicationManagerModelRemoteEntryModel,
    toggling: Boolean,
    hasPrevious: Boolean,
    onToolInstalling: () -> Unit,
) {
    val applicationManager = LocalApplicationManager.current
    val statisticsManager = LocalStatisticsManager.current
    val navigator = LocalNavigator.current
    val i18n = LocalI18n.current
    val feedItem = model.feedItem
    // The hover flag lives here rather than inside LargeItem so that the effect below can force it
    // off. Being remembered, it survives recompositions of the row.
    val hoveredState = remember { mutableStateOf(false) }
    // The effect is keyed on toggling, so it runs each time the flag changes but resets hover only
    // when the flag became true. This stops a row that slides under a resting pointer during
    // expand or collapse from staying highlighted.
    LaunchedEffect(toggling) { if (toggling) hoveredState.value = false }
    LargeItem(
        title = { ItemTitle(feedItem.name, feedItem.version) },
        onClick = {
            statisticsManager.logger.logVararg(Fus.Counters.UI.availableTools, AvailableToolFeedAction(feedItem))
            navigator.navigate(Screen.AvailableTool(feedItem.applicationType))
        },
        hoveredState = hoveredState,
        icon = { size -> ImageFromDataUrl(feedItem.iconUrl, feedItem.name, Modifier.size(size)) },
        action = { AvailableToolInstallButton(i18n, model, statisticsManager, applicationManager, onToolInstalling)() },
        description = { Text(feedItem.description) },
    )
}
