/*
 * Shows a tool's versions in a grid and logs an install usage event each time the grid invokes its
 * callback with a version.
 */
package compose.views.tools.installed

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteEntryModel
import com.jetbrains.toolbox.demo.localStatisticsManager
import com.jetbrains.toolbox.fus.Fus
import com.jetbrains.toolbox.fus.FusEnums
import components.layout.View
import components.layout.DefaultViewContentPaddings
import compose.components.ToolVersionsGrid

@Composable
fun OtherVersions(model: ApplicationManagerModelRemoteEntryModel) {
    val padding = DefaultViewContentPaddings
    // Horizontal padding is set to zero, so only the default top and bottom insets remain.
    View(contentPaddings = PaddingValues(0.dp, padding.calculateTopPadding(), 0.dp, padding.calculateBottomPadding())) {
        val statisticsManager = localStatisticsManager.current
        // The callback's version supplies the logged tool and build, and its generator is passed
        // through unchanged.
        ToolVersionsGrid(model, { availableVersion, generator ->
            statisticsManager.logger.logVararg(Fus.Counters.UI.installedTools) {
                action = FusEnums.UIAction.INSTALL
                this.generator = generator
                this.tool = availableVersion.applicationType
                this.build = availableVersion.build
                // Marks the event as coming from this other-versions view.
                this.source = FusEnums.UISource.OTHER_VERSIONS
            }
        })
    }
}
