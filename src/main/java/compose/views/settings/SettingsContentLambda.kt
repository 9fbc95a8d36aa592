/*
 * Builds the settings view as a full-size column, top-aligned and start-aligned, holding an app
 * card for the pending updates, a delimiter and a list of tool links filled by
 * SettingsLinksLambda. The invoke extension reads the three fields of SettingsContentLambda: it
 * passes updates to the card, and i18n and statisticsManager on to the links.
 */
package compose.views.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.jetbrains.toolbox.UpdateInfo
import com.jetbrains.toolbox.manager.StatisticsManager
import components.layout.ViewDelimiter
import compose.components.ToolLinksList
import compose.components.layout.DefaultItemContentPadding
import compose.views.settings.components.AppCard
import jewel.getUnit
import org.xnap.commons.i18n.I18n

@Composable
internal operator fun SettingsContentLambda.invoke() {
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Horizontal padding is zeroed while top and bottom keep the default item padding, so the
        // card sits flush with the column edges.
        AppCard(updates = updates, contentPadding = PaddingValues(
            start = 0.getUnit(),
            end = 0.getUnit(),
            top = DefaultItemContentPadding.calculateTopPadding(),
            bottom = DefaultItemContentPadding.calculateBottomPadding(),
        ))
        ViewDelimiter()
        ToolLinksList {
            SettingsLinksLambda(i18n, statisticsManager)()
        }
    }
}

internal class SettingsContentLambda(
    val updates: UpdateInfo,
    val i18n: I18n,
    val statisticsManager: StatisticsManager,
)
